package com.zalnotec.androidx.videoplayer.models.mode_code;

/** A code login's series server (Gson), shaped as the movie one. */
public class Show extends Movie {
}
