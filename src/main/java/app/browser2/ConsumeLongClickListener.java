package app.browser2;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    public final int kind;

    public ConsumeLongClickListener(int kind) {
        this.kind = kind;
    }

    // long presses are consumed so that nothing can be selected or copied
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
