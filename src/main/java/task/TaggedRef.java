package task;

import app.result.ResultHandler;

// 8: the queue's frozen marker; 9, 10: a permission result for the chrome client in value
public final class TaggedRef extends ResultHandler {
    public final Object value;

    public TaggedRef(int kind, Object value) {
        super(kind, false);
        this.value = value;
    }
}
