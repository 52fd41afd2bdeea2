/*
 * Popup sized to its content that shows the device layout, takes focus and closes when the user
 * touches outside it.
 */
package com.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortetec.LuckyCam.MyApp;
import com.tortetec.LuckyCam.R;

public class DevicePopWindow extends PopupWindow {
    public DevicePopWindow() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null background lets outside touches dismiss the popup on older Android versions,
        // and making it transparent means no frame is drawn around the content.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(LayoutInflater.from(MyApp.getApp()).inflate(R.layout.pop_window_device, null));
        setAnimationStyle(R.style.pop_add);
    }
}
