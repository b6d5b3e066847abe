/*
 * Callback interface that receives a Typeface through its single method.
 */
package text;

import android.graphics.Typeface;

public interface TypefaceReceiver {
    void onTypeface(Typeface typeface);
}
