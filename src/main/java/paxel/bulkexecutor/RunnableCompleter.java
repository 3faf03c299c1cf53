/*
 * Wraps a Runnable so that running it settles a CompletableFuture: completed with null when the
 * Runnable returns, or completed exceptionally with whatever it throws, which is then not
 * rethrown.
 */
package paxel.bulkexecutor;

import java.util.concurrent.CompletableFuture;

public class RunnableCompleter implements Runnable {
    private final Runnable runnable;
    private final CompletableFuture<Void> future;

    public RunnableCompleter(Runnable runnable, CompletableFuture<Void> future) {
        this.runnable = runnable;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            runnable.run();
            future.complete(null);
        } catch (Throwable t) {
            future.completeExceptionally(t);
        }
    }
}
