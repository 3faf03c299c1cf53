package paxel.bulkexecutor;

import java.util.concurrent.ExecutorService;

public interface SequentialProcessorBuilder {
    /**
     * Use this, if your application calls add() from multiple threads.
     *
     * @param multiSource true if add() is called from multiple threads.
     * @return this builder for chaining
     */
    SequentialProcessorBuilder setMultiSource(boolean multiSource);

    /**
     * Limits the size of the queue.
     * If limited, a call to add() with a full queue returns false, or blocks if blocking is set.
     *
     * @param limit the maximum size of the queue.
     * @return this builder for chaining
     */
    SequentialProcessorBuilder setLimited(int limit);


    /**
     * Maximum number of items to process on a single thread before letting go of this thread.
     *
     * @param batchSize the maximum number of items processed in one batch.
     * @return this builder for chaining
     */
    SequentialProcessorBuilder setBatchSize(int batchSize);

    /**
     * If an exception is thrown during processing, an ErrorHandler may decide whether to continue processing or to stop.
     *
     * @param errorHandler an Errorhandler is called from the thread running the queue.
     * @return this builder for chaining
     */
    SequentialProcessorBuilder setErrorHandler(ErrorHandler errorHandler);

    /**
     * If limited, true means that add() will block until there is room in the queue, instead of returning false.
     *
     * @param blockInsteadOfReturnFalse false makes add() return false while the queue is full.
     * @return this builder for chaining
     */
    SequentialProcessorBuilder setBlocking(boolean blockInsteadOfReturnFalse);


    ExecutorService getExecutorService();

    boolean isMultiSource();

    boolean isBlocking();

    /**
     * Zero or less means unbounded; blocking is then ignored and add() never blocks.
     */
    int getLimit();

    /**
     * Tasks run per submission to the executor before the thread is released.
     */
    int getBatchSize();

    /**
     * Called on the queue's thread with the error; true continues, false aborts.
     */
    ErrorHandler getErrorHandler();

    /**
     * Creates a processor from the settings currently held by this builder.
     */
    SequentialProcessor build();
}
