package l;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class f0_2 extends WebView {
    public f0_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
