/*
 * Lets a window's layout extend into the display cutout along the short edges. This field exists
 * only from API 28.
 */
package display;

import android.view.WindowManager;

public abstract class LayoutHelper {

    public static void applyCutout(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
