/*
 * Wraps an AppCompatEditText so a caller gets text changes through one single-method listener
 * instead of a full TextWatcher.
 */
package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A search field that reports each change of its text. */
public class SearchEditTextView extends AppCompatEditText {

    public interface SearchListener {
        void onSearchTextChanged(CharSequence text);
    }

    public SearchEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another watcher beside any earlier ones, and all of them are told of each
     * change.
     */
    public void setSearchListener(final SearchListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole text after the change, e.g. typing "b" after "a" reports "ab".
                listener.onSearchTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
