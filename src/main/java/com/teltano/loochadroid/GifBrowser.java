/*
 * Shows the image at the "gif_path" extra on a black page inside a WebView, using an img tag whose
 * width comes from the width and height extras. A script centres the image vertically.
 */
package com.teltano.loochadroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltano.loochadroid.LoochaNewGallery.R;

public class GifBrowser extends Activity {
    private WebView webView;
    private String gifPath;
    /**
     * The progress callback does nothing.
     */
    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gif_browser);
        webView = (WebView) findViewById(R.id.main_gif);
        Intent intent = getIntent();
        if(intent.hasExtra("gif_path")){
            // Missing extras default to 1, which gives a ratio of 1.0 and the 75% width.
            int height=intent.getIntExtra("height",1);
            int width=intent.getIntExtra("width",1);
            double scale = 1.0*width / height;
            String widthString;
            // Example: a 1200x800 image gives 1.5 and full width; an 800x800 image gives 1.0 and
            // 75%.
            if (scale > 1.2){
                widthString="100%";
            } else {
                widthString="75%";
            }
            gifPath = intent.getStringExtra("gif_path");
            // The path is HTML-escaped before it goes into src; the script sets the top margin to
            // half the free height on load and again on every resize.
            String info = "<style type='text/css'> body {background-color:#000;padding:0px;margin:0px;text-align:center;}</style><img id='zt' style='background: black;' width='"+widthString+"' src='"+TextUtils.htmlEncode(gifPath)+"'/>" +
                    "<script> window.onresize=resize; function resize(){document.getElementById('zt')" +
                    ".style.marginTop=(document.body.clientHeight- document.getElementById('zt').height)/2;}" +
                    " resize();</script>";
            webView.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
        }
    }
}
