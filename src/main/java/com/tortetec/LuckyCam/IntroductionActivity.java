/*
 * Shows either the privacy policy or the user agreement from bundled HTML assets, in a WebView
 * configured by webSetting. The "type" extra picks the document: "privacy" gives the policy, and
 * any other value, including none, gives the agreement. The first system locale picks the language
 * file, falling back to English.
 */
package com.tortetec.LuckyCam;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

public class IntroductionActivity extends FragmentActivity implements View.OnClickListener{
    private WebView mWebView;
    private ImageView ivBack;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        type = getIntent().getStringExtra("type");
        mWebView = findViewById(R.id.wv_faq);
        ivBack = findViewById(R.id.iv_faq_back);
        webSetting();
        // Holds the locale's toString form, such as "zh_TW_#Hant" or "en_US"; on API 24 and above
        // it comes from the first entry of the user's locale list.
        String language="";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            language= LocaleList.getDefault().get(0).toString();

        }else {
            Locale locale = Locale.getDefault();
            language = locale.toString();
        }
        Log.e("tag", "locale:"+language );
        String pageUrl;
        if ("privacy".equals(type)){
            // Order matters: the traditional-Chinese tests run first, so "zh_HK" selects the Hant
            // page before the Hans test is reached. "zh_CN_#Hans" gives the Hans page, "cs_CZ" the
            // Czech page, and "en_US" the English page.
            if (language.contains("Hant")||language.contains("TW")||language.contains("HK")){
                pageUrl = "file:///android_asset/privacy-hant.html";
            }else if (language.contains("Hans")||language.contains("zh_CN")){
                pageUrl = "file:///android_asset/privacy-hans.html";
            }else if (language.contains("cs_CZ")||language.contains("cs_CN")){
                pageUrl = "file:///android_asset/privacy-cs.html";

            }else {
                pageUrl = "file:///android_asset/privacy-en.html";
            }
            mWebView.loadUrl(pageUrl);
        }else{
            if (language.contains("Hant")||language.contains("TW")||language.contains("HK")){
                pageUrl = "file:///android_asset/useragreement-hant.html";
            }else if (language.contains("Hans")||language.contains("zh_CN")){
                pageUrl = "file:///android_asset/useragreement-hans.html";
            }else if (language.contains("cs_CZ")||language.contains("cs_CN")){
                pageUrl = "file:///android_asset/useragreement-cs.html";
            }else {
                pageUrl = "file:///android_asset/useragreement-en.html";
            }
            mWebView.loadUrl(pageUrl);
        }
        ivBack.setOnClickListener(this);
    }
    private void webSetting(){
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        WebSettings webSettings=mWebView.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

    }


    /**
     * Only ivBack registers this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
