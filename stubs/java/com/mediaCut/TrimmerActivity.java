// Stand-in for com.mediaCut.TrimmerActivity (an outside video-trimming screen): go(Activity, String)
// opens a plain screen that names the file it was given. It trims nothing.
package com.mediaCut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class TrimmerActivity extends Activity {
    public static final String EXTRA_PATH = "path";

    public static void go(Activity from, String path) {
        Intent intent = new Intent(from, TrimmerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra(EXTRA_PATH));
        setContentView(name);
    }
}
