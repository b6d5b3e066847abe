package app.browser2;

public abstract class AppUtil {
    // the ViewfinderView styleable
    public static final int[] emptyIntArray = R.styleable.ViewfinderView;
}
