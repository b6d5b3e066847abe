/*
 * Subclasses the Tencent X5 WebView, making its inner view clickable with a NoOpTouchListener(1),
 * and stores the owning BrowserActivity once setWebViewPage is called.
 */
package app.web;

import app.image.NoOpTouchListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import app.browser2.BrowserActivity;

public class BrowserWebView extends WebView {
    public BrowserActivity page;

	 @SuppressLint("SetJavaScriptEnabled")
    public BrowserWebView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	getView().setClickable(true);
    	getView().setOnTouchListener(new NoOpTouchListener(1));
    	emptyString();
    }
    
    public final void setWebViewPage(BrowserActivity activity) {
        page = activity;
    }

    public static void trace (String tag, String msg) {}
    public static String emptyString() {return "";}

}
