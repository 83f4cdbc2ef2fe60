package com.solteria.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Base abstract class for every fragment with drawer activities, contains all global methods.
 */
public abstract class CoreFragmentMenuActivity extends CoreFragmentActivity {

    /**
     * Not assigned in this class. It stays null unless a subclass sets it.
     */
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
