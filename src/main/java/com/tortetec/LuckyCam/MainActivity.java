/*
 * Swaps the photo and movie fragments in one container according to the shared MyApp.page value,
 * keeping the radio tabs in step, and leaves for ListActivity or the connection screen. From
 * onCreate to onDestroy it listens on the EventBus for tab visibility and tab selection strings.
 * MyApp.page and Util.isEnterMain are static, so they outlive this activity and carry the last
 * choice into its next creation.
 */
package com.tortetec.LuckyCam;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.tortetec.PhotoSetFragment;
import com.tortetec.VideoFragment;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

/**
 * Main screen of a connected camera: hosts VideoFragment (MyApp.page 1) or PhotoSetFragment
 * (MyApp.page 0) above the tabs record, photo (only when the camera has a photo mode) and file.
 */
public class MainActivity extends BaseActivity implements View.OnLayoutChangeListener, View.OnClickListener,
        VideoFragment.OnFragmentInteractionListener, PhotoSetFragment.OnFragmentInteractionListener {
    private String TAG = "MainActivity";
    private RadioGroup tabs;
    private RadioButton rbRecord, rbPhoto, rbFile;
    /**
     * Set once toWifi runs and never cleared; read through isToWife().
     */
    private boolean isToWife = false;

    /**
     * The extra "isEnterMain" (ConnectionActivity.jumpPreview) sets Util.isEnterMain; when this
     * screen is opened again without it, the value is kept.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Util.isEnterMain = getIntent().getBooleanExtra("isEnterMain", Util.isEnterMain);
        EventBus.getDefault().register(this);
        tabs = findViewById(R.id.main_tabs);
        rbRecord = findViewById(R.id.rg_recoder);
        rbPhoto = findViewById(R.id.rg_photo);
        rbFile = findViewById(R.id.rg_file);
        rbRecord.setOnClickListener(this);
        rbPhoto.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        // Util.hasPhotoMode is read only here, so a change while this screen is open neither shows
        // nor hides the tab.
        rbPhoto.setVisibility(Util.hasPhotoMode ? View.VISIBLE : View.GONE);
        showFragment();
    }

    /**
     * page 0 is the photo screen; any other page shows the movie screen. The screen shown before
     * is removed first, so its onPause (notify socket closed, live view stopped) comes before the
     * new one's onResume.
     */
    private void showFragment() {
        Log.e(TAG, "showFragment MyApp.page:" + MyApp.page);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        if (fragment != null) {
            // Uses commitNow rather than commit, so the removal has finished before the add below
            // is even queued.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        if (MyApp.page == 0) {
            rbPhoto.setChecked(true);
            fragment = new PhotoSetFragment(this, this);
        } else {
            rbRecord.setChecked(true);
            fragment = new VideoFragment(this, this);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rg_recoder:
                // Tapping the tab that is already showing does nothing, so the live screen is not
                // torn down and rebuilt.
                if (MyApp.page != 1) {
                    MyApp.page = 1;
                    showFragment();
                }
                break;
            case R.id.rg_photo:
                if (MyApp.page != 0) {
                    MyApp.page = 0;
                    showFragment();
                }
                break;
            case R.id.rg_file:
                Intent intent = new Intent();
                intent.setClass(this, ListActivity.class);
                startActivity(intent);
                // This screen finishes, so it does not stay beneath ListActivity.
                finish();
                break;
        }
    }

    /**
     * "noShow" and "show" come from the photo screen's landscape taps, "video" when it hands
     * over to the movie screen.
     */
    public void onEventMainThread(String str) {
        // Every String posted on the default EventBus arrives here on the main thread. Values
        // other than these three, such as "success" or "finish", fall through the switch.
        switch (str) {
            case "noShow":
                tabs.setVisibility(View.GONE);
                break;
            case "show":
                tabs.setVisibility(View.VISIBLE);
                break;
            case "video":
                // Only the radio button is checked. The fragment is not replaced here, and
                // MyApp.page is left as it is.
                rbRecord.setChecked(true);
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Passes true while the photo page (MyApp.page 0) is the current page.
        NVTKitModel.updateVideoSurfaces(MyApp.page == 0);
    }

    @Override
    public void onFragmentInteraction(Interaction interaction) {
        // Only logs; the fragments' interactions change nothing on this screen.
        Log.e(TAG, "onFragmentInteraction type:" + interaction.getType() + ",running:" + interaction.isRunning()
                + ",value:" + interaction.getRelotion());
    }

    /**
     * Leaving for the connection screen: that screen checks the camera again.
     */
    @Override
    public void toWifi(boolean toDevice) {
        // Both flags are set before the base class acts, so they are already in place for whatever
        // it starts.
        isToWife = true;
        Util.isEnterMain = false;
        super.toWifi(toDevice);
    }

    public boolean isToWife() {
        return isToWife;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the connection screen through toWifi instead of simply closing this screen.
        toWifi(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; an activity left registered would stay
        // reachable from the bus.
        EventBus.getDefault().unregister(this);
    }
}
