package com.zalnotec.androidx.videoplayer.models;

/** A 24/7 channel of a connection's catalogue. */
public class LiveChannelModel247 extends BaseModel {
}
