package app.task;

import android.content.DialogInterface;

import java.util.logging.Logger;

public final class TaskRunner {
    public final Logger logger = Logger.getLogger(TaskRunner.class.getName());
    public final QueueDrainer drainer = new QueueDrainer(this);

    // queues the item; the drainer runs it on its own thread, started when not running
    public final void execute(DismissClickListener pending) {
        synchronized (drainer) {
            drainer.queue.add(pending);
            if (!drainer.running) {
                drainer.running = true;
                new Thread(drainer).start();
            }
        }
    }

    public final void runTask(DismissClickListener pending) {
        pending.onClick(pending.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
