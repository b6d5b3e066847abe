/*
 * A spinner that shows its choices through a SpinnerPopup, created on the first setAdapter. The
 * adapter is wrapped in a DropDownAdapter, so the popup's rows are the adapter's drop-down views.
 */
package l;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import app.image.AlertDialogPresenter;

// a spinner whose choices show in a dialog (AlertDialogPresenter mode 1)
public class DialogSpinner extends Spinner {
    public SpinnerPopup popup;

    public DialogSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final Context getPopupContext() {
        return getContext();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        if (popup == null) {
            popup = new AlertDialogPresenter(this);
        }
        popup.setAdapter(adapter == null ? null : new DropDownAdapter(adapter));
    }

    @Override
    public boolean performClick() {
        // Before any adapter is set there is no popup, and the platform spinner handles the click.
        if (popup == null) {
            return super.performClick();
        }
        // A click while the popup is already showing does nothing but is still reported as
        // handled.
        if (!popup.isShowing()) {
            popup.show(getTextDirection(), getTextAlignment());
        }
        return true;
    }
}
