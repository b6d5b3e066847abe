package l;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import app.image.AlertDialogPresenter;

// a spinner whose choices show in a dialog (AlertDialogPresenter mode 1)
public class U_2 extends Spinner {
    public T_2 popup;

    public U_2(Context context, AttributeSet attrs) {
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
        popup.n(adapter == null ? null : new N_2(adapter));
    }

    @Override
    public boolean performClick() {
        if (popup == null) {
            return super.performClick();
        }
        if (!popup.b()) {
            popup.e(getTextDirection(), getTextAlignment());
        }
        return true;
    }
}
