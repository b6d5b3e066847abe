/*
 * Handles pull-to-refresh. A pull is allowed only when PtrDefaultHandler reports that the content
 * can be pulled down. Each refresh reloads one of the activity's two web views, chosen by kind,
 * and then ends the refresh.
 */
package app.browser2;

import android.view.View;

import app.image.WebPageHandler;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public final class RefreshHolder implements PtrHandler {
    public final WebPageHandler handler;
    public final PtrFrameLayout frame;
    public final int kind;

    public RefreshHolder(WebPageHandler handler, PtrFrameLayout frame, int kind) {
        this.handler = handler;
        this.frame = frame;
        this.kind = kind;
    }

    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    // pulling down reloads the X5 [0] or the system [1] view
    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        // The handler's target is cast to BrowserActivity, so this holder only works with a
        // handler whose target is that activity; any other target throws ClassCastException.
        BrowserActivity activity = (BrowserActivity) handler.target;
        switch (kind) {
            case 0:
                activity.x5WebView.reload();
                break;
            default:
                activity.systemWebView.reload();
                break;
        }
        // refreshComplete is called right after reload is requested, not when the page has loaded,
        // so the header closes at once.
        frame.refreshComplete();
    }
}
