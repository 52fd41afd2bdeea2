/*
 * Lists three numbered help topics and, when one is tapped, opens AppHelpActivity with that
 * topic's number as the "type" string extra; the back icon closes the screen.
 */
package com.tortetec.LuckyCam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.base.BaseActivity;

public class HelpTitleActivity extends BaseActivity {
    private ImageView back;
    private TextView title2;
    private TextView title1;
    private TextView title3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_title);
        back = findViewById(R.id.iv_back_normal);
        back.setOnClickListener(v -> finish());
        title2 = findViewById(R.id.title2);
        title1 = findViewById(R.id.title1);
        title3 = findViewById(R.id.title3);
        // Each title's "type" value matches the number shown before its text, so title1 opens with
        // type "1".
        title1.setOnClickListener(v -> {
            Intent intent = new Intent(HelpTitleActivity.this, AppHelpActivity.class);
            intent.putExtra("type","1");
            startActivity(intent);

        });
        title2.setOnClickListener(v -> {
            Intent intent = new Intent(HelpTitleActivity.this, AppHelpActivity.class);
            intent.putExtra("type","2");
            startActivity(intent);

        });
        title3.setOnClickListener(v -> {
            Intent intent = new Intent(HelpTitleActivity.this, AppHelpActivity.class);
            intent.putExtra("type","3");
            startActivity(intent);
        });

        // Each label is built at runtime from its number, the "、" mark and the localized topic
        // string.
        title1.setText("1、"+getString(R.string.app_use1));
        title2.setText("2、"+getString(R.string.app_use2));
        title3.setText("3、"+getString(R.string.app_use3));

    }
}
