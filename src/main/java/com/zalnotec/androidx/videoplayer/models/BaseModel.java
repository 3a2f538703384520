package com.zalnotec.androidx.videoplayer.models;

/** A catalogue entry of any kind (live channel, movie, series, with or without its guide). */
public abstract class BaseModel {
}
