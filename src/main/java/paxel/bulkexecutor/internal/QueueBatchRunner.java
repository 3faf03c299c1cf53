/*
 * Runs up to batch Runnables from a shared queue, in poll order, on the calling thread, and stops
 * early once poll finds the queue empty; a batch of zero or less runs nothing.
 */
package paxel.bulkexecutor.internal;

import java.util.Queue;

public class QueueBatchRunner implements Runnable {
    private final Queue<Runnable> queue;
    private final int batch;

    public QueueBatchRunner(Queue<Runnable> queue, int batch) {
        this.queue = queue;
        this.batch = batch;
    }

    @Override
    public void run() {
        for (int i = 0; i < batch; i++) {
            Runnable runnable = queue.poll();
            if (runnable == null) {
                return;
            }
            runnable.run();
        }
    }
}
