/*
 * Queues runnables and submits one shared batch runner to the executor only when the volatile
 * status moves from IDLE to QUEUED. Each submission gets a future whose completion calls
 * finished(). That method resubmits the runner while tasks remain and returns to IDLE once the
 * queue is empty. When the error handler rejects a failure, it moves to ABORT and clears the
 * queue.
 */
package paxel.bulkexecutor.internal;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import paxel.bulkexecutor.ErrorHandler;
import paxel.bulkexecutor.RunnableCompleter;
import paxel.bulkexecutor.SequentialProcessor;

public class SingleSourceSequentialProcessor implements SequentialProcessor {
    /**
     * FINISHED is a short-lived state set while finished() picks the next one; add() spins on it.
     */
    private static final int IDLE = 0, QUEUED = 1, FINISHED = 2, ABORT = 3;
    private final Queue<Runnable> queue;
    private final ExecutorService executorService;
    private final ErrorHandler errorHandler;
    private final QueueBatchRunner queueRunner;
    private volatile int runStatus;
    private boolean blocking;

    public SingleSourceSequentialProcessor(ExecutorService executorService, int batch, ErrorHandler errorHandler, int limit, boolean blocking) {
        // A positive limit gives a bounded queue where blocking can apply; zero or a negative
        // limit gives an unbounded queue, so blocking is forced off.
        if (limit > 0) {
            this.blocking = blocking;
            queue = new ArrayBlockingQueue<>(limit);
        } else {
            queue = new ConcurrentLinkedQueue<>();
            this.blocking = false;
        }
        this.executorService = executorService;
        queueRunner = new QueueBatchRunner(queue, batch);
        this.errorHandler = errorHandler;
    }

    @Override
    public boolean add(Runnable r) {
        if (runStatus == ABORT) return false;
        boolean offer = queue.offer(r);
        // offer may have returned false because queue was full.
        if (!offer && blocking) {
            try {
                ((BlockingQueue<Runnable>) queue).put(r);
                offer = true;
            } catch (InterruptedException e) {
                return false;
            }
        }
        // Status is read after the offer, so a runner that went idle meanwhile is started again
        // for this task.
        int runStatusAfterOffer = runStatus;
        if (offer) {
            while (true) {
                // work on a local copy of the volatile; reread it only while busy waiting
                switch (runStatusAfterOffer) {
                    // An abort may have happened after the offer, so every queued task is dropped,
                    // including this one.
                    case (ABORT):
                        queue.clear();
                        return false;
                    case (QUEUED):
                        return true;
                    case (IDLE):
                        // Set before submitting, so a later add() sees QUEUED and does not submit
                        // a second runner.
                        runStatus = QUEUED;
                        CompletableFuture<Void> future = new CompletableFuture<Void>();
                        future.handle((a, b) -> finished(b));
                        executorService.submit(new RunnableCompleter(queueRunner, future));
                        return true;
                    // FINISHED: busy-wait, rereading the status until finished() settles it.
                    default:
                        runStatusAfterOffer = runStatus;
                }
            }
        }
        return false;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public boolean isIdle() {
        return runStatus == IDLE;
    }

    @Override
    public boolean isAborted() {
        return runStatus == ABORT;
    }

    @Override
    public void awaitFinish() throws InterruptedException {
        // Polls every 100 ms and returns on IDLE or ABORT, not when the queue drains.
        while (!isIdle() && !isAborted()) {
            Thread.sleep(100);
        }
    }

    private Void finished(Throwable ex) {
        // Marks FINISHED first so that concurrent add() calls wait instead of submitting another
        // runner.
        runStatus = FINISHED;
        if (ex == null || errorHandler.check(ex)) {
            if (!queue.isEmpty()) {
                runStatus = QUEUED;
                CompletableFuture<Void> future = new CompletableFuture<Void>();
                executorService.submit(new RunnableCompleter(queueRunner, future));
                future.handle((a, b) -> finished(b));
            } else {
                runStatus = IDLE;
            }
        } else {
            runStatus = ABORT;
            queue.clear();
        }
        return null;
    }
}
