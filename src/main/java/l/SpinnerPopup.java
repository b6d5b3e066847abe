/*
 * Contract for a spinner's drop-down popup: its offsets, background and hint text can be read and
 * set, and isShowing and dismiss report and end its display. Horizontal offsets have two setters,
 * an original one and a current one.
 */
package l;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

// a spinner's popup: show(textDirection, textAlignment) shows it, setAdapter its choices, setPromptText its title
public interface SpinnerPopup {
    void setHorizontalOriginalOffset(int offset);

    boolean isShowing();

    int getHorizontalOffset();

    void dismiss();

    void show(int textDirection, int textAlignment);

    int getVerticalOffset();

    Drawable getBackground();

    CharSequence getHintText();

    void setPromptText(CharSequence prompt);

    void setBackgroundDrawable(Drawable background);

    void setVerticalOffset(int offset);

    void setAdapter(ListAdapter adapter);

    void setHorizontalOffset(int offset);
}
