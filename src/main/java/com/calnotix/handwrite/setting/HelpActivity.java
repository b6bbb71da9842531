/*
 * Activity whose onCreate only calls the superclass and sets no content view, so it shows no
 * layout of its own.
 */
package com.calnotix.handwrite.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
