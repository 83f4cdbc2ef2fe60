package com.solteria.activities;

import android.view.View;

/**
 * Each activity, which supports fragments,
 * can implement this abstraction to enable
 * views and data handling.
 */
public interface ToolbarHost {

    /**
     * Activity only has CharSequence and int versions, so implementers must declare this overload
     * themselves.
     */
    void setTitle(String title);

    View getToolbarView();
    View getContentView();

}
