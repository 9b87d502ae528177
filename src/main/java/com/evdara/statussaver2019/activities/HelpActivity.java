/*
 * Shows a static help screen: a portrait-locked layout whose single image view is filled with a
 * bundled drawable through Glide's generated GlideApp entry point. start() is the only way shown
 * to launch it.
 */
package com.evdara.statussaver2019.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdara.statussaver2019.GlideApp;
import com.evdara.statussaver2019.R;

public class HelpActivity extends AppCompatActivity {

    private ImageView mScreenshot;

    public static void start(Context context) {
        Intent helpIntent = new Intent(context, HelpActivity.class);
        context.startActivity(helpIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mScreenshot = findViewById(R.id.img_screenshot);

        // Glide decodes the drawable off the main thread and scales it to the view's size, and the
        // load is tied to this activity's lifecycle.
        GlideApp.with(this)
                .load(R.drawable.status_page_1)
                .into(mScreenshot);

    }

}
