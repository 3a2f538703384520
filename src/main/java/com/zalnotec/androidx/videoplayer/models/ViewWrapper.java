package com.zalnotec.androidx.videoplayer.models;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A view holder for a view that fills itself in (the row is the whole view). */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    public ViewWrapper(V view) {
        super(view);
    }
}
