package app.web;

import android.content.Context;
import android.util.AttributeSet;

import l.f0_2;

public class EmptyWebView extends f0_2 {

	
    public EmptyWebView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	emptyString();
    }
    
    public static void trace (String tag, String msg) {}
    public static String emptyString() {return "";}

}
