/*
 * Subclasses the platform WebView and only forwards the constructor used for layout inflation.
 */
package app.web;

import android.content.Context;
import android.util.AttributeSet;

import android.webkit.WebView;

public class EmptyWebView extends WebView {

	
    public EmptyWebView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	emptyString();
    }
    
    public static void trace (String tag, String msg) {}
    public static String emptyString() {return "";}

}
