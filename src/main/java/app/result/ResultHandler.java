package app.result;

// kind 11: AppUtils' background runner (the scanner's image decode); task.TaggedRef 9/10: a permission result
public class ResultHandler {
    public final int kind;
    public final boolean flag;

    public ResultHandler(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    // kind 11 needs no result; TaggedRef 9/10 answer the page's permission request
    public void onResult(boolean granted) {
    }

    public final void post(Runnable block) {
        new Thread(block).start();
    }
}
