package com.zalnotec.androidx.videoplayer.utils;

/** The aspect ratio the live player shows, stepped by the aspect button: 0 best fit, 1 fill, 2 16:9, 3 4:3. */
public class AspectRatioHelper {
    private int aspectRatio;

    public int toggleAspectRatio() {
        aspectRatio = (aspectRatio + 1) % 4;
        return aspectRatio;
    }
}
