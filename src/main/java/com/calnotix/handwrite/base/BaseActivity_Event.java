/*
 * Base activity that records global.language when the instance is created and, on resume,
 * recreates itself if that value has changed since, so a language switch also applies to screens
 * that are already open.
 */
package com.calnotix.handwrite.base;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.handwrite.common.global;

public class BaseActivity_Event extends AppCompatActivity {

    /**
     * Set when the instance is built; recreate builds a new instance, which picks up the current
     * value.
     */
    String language = global.language;

    @Override
    protected void onResume() {
        Log.d("BaseActivity_Event", "onResume");
        try {
            if (!language.equals(global.language)) {
                recreate();
            }
        } catch (Exception e) {}
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("BaseActivity_Event", "onPause");
        super.onPause();
    }

    @Override
    public void recreate() {
        Log.d("BaseActivity_Event", "recreate");
        super.recreate();
    }

}
