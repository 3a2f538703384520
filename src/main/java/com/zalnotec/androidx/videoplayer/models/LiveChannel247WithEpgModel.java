package com.zalnotec.androidx.videoplayer.models;

/** A 24/7 channel with its guide. */
public class LiveChannel247WithEpgModel extends BaseModel {
}
