/*
 * Common base for the app's screens, adding a short toast helper that takes a string resource id.
 */
package com.nordafen.miwidgets;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shows a short message.
     */
    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
