/*
 * Shows the dialog_list layout as a full screen, takes parallel "url" and "name" string lists from
 * the starting intent and gives the RecyclerView a vertical linear layout.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.MediaFile;
import com.tortetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MulitaskDoownloadActivity extends BaseActivity {

    ArrayList<String> urlList = new ArrayList();
    ArrayList<String> nameList = new ArrayList();
    private List<MediaFile> datas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        // getStringArrayListExtra returns null for a missing extra, which replaces the initial
        // empty list, so either field may be null after onCreate.
        urlList = getIntent().getStringArrayListExtra("url");
        nameList = getIntent().getStringArrayListExtra("name");
        RecyclerView mRecyclerView = findViewById(R.id.dialog_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
