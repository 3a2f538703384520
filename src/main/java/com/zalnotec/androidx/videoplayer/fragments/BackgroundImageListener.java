package com.zalnotec.androidx.videoplayer.fragments;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import androidx.annotation.NonNull;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BackgroundImageListener implements RequestListener<Drawable> {
    private final DashboardFourteenFragment fragment;

    public BackgroundImageListener(DashboardFourteenFragment fragment) {
        this.fragment = fragment;
    }

    // Called when the image fails to load; the failure is not handled here
    @Override
    public boolean onLoadFailed(@NonNull GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false; // Default behavior is not to handle this, just return false
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        fragment.backgroundImage.setImageDrawable(resource); // Setting the image resource

        Matrix m = new Matrix();
        float bitmapWidth = fragment.backgroundImage.getDrawable().getIntrinsicWidth(); // Getting drawable width
        // Scale is the RoundCornerView width over the drawable's own width, e.g. 1080 / 540 = 2.0.
        float imageScale = (float) fragment.roundCornerView.getWidth() / bitmapWidth; // Calculate scale
        // The same factor on both axes keeps the aspect ratio. postScale applies it to a fresh
        // identity matrix.
        m.postScale(imageScale, imageScale);
        fragment.backgroundImage.setImageMatrix(m);

        // Returning false means the listener did not consume the event, so Glide still passes the
        // resource to the target.
        return false; // Return false to allow default behavior (no modification needed)
    }
}
