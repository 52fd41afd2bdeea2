/*
 * Fills the help layout in onCreate from the intent extra and closes when the back arrow is
 * tapped. Nothing else is kept, so a recreated screen simply reads the extra again.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.base.BaseActivity;

/**
 * One help topic, chosen by the extra "type" ("1", "2" or "3") that HelpTitleActivity sends: its
 * title and its text, with a back arrow.
 */
public class AppHelpActivity extends BaseActivity {
    private ImageView back;
    private TextView title;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_help);
        back = findViewById(R.id.iv_help_back);
        back.setOnClickListener(v -> finish());
        title = findViewById(R.id.tv_help_title);
        content = findViewById(R.id.tv_help_content);
        String type = getIntent().getStringExtra("type");
        // Calling equals on the literal keeps a missing extra (null) from throwing. Null and any
        // value other than "2" or "3" fall through to topic 1.
        if ("2".equals(type)) {
            title.setText(R.string.app_use2);
            content.setText(R.string.app_help2);
        } else if ("3".equals(type)) {
            title.setText(R.string.app_use3);
            content.setText(R.string.app_help3);
        } else {
            title.setText(R.string.app_use1);
            content.setText(R.string.app_help1);
        }
    }
}
