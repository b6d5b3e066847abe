package l;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

// a spinner's popup: e(textDirection, textAlignment) shows it, b() tells if it shows, n(adapter) its choices, k(prompt)
public interface T_2 {
    void a(int n);

    boolean b();

    int d();

    void dismiss();

    void e(int n, int n2);

    int g();

    Drawable h();

    CharSequence i();

    void k(CharSequence charSequence);

    void l(Drawable drawable);

    void m(int n);

    void n(ListAdapter listAdapter);

    void p(int n);
}
