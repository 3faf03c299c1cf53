/*
 * Contract for queueing runnables, reading queue size and run state, and waiting for completion.
 */
package paxel.bulkexecutor;

public interface SequentialProcessor {

    boolean add(Runnable addMe);

    int size();

    void awaitFinish() throws InterruptedException;

    boolean isIdle();

    boolean isAborted();

}
