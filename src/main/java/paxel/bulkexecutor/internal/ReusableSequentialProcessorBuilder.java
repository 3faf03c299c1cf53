/*
 * Collects the settings for a sequential processor and hands them to a new processor on every
 * build() call. The fields are never reset, so one builder can yield several processors, and a
 * setter called after a build only affects later builds. Each setter returns the builder itself
 * for chaining.
 */
package paxel.bulkexecutor.internal;

import java.util.concurrent.ExecutorService;

import paxel.bulkexecutor.ErrorHandler;
import paxel.bulkexecutor.SequentialProcessor;
import paxel.bulkexecutor.SequentialProcessorBuilder;

public class ReusableSequentialProcessorBuilder implements SequentialProcessorBuilder {
    private final ExecutorService executorService;
    private boolean multiSource;
    /**
     * Stays 0 unless setLimited is called; build passes it to the processor unchanged, and the
     * processor decides what 0 means.
     */
    private int limit;
    /**
     * Defaults to 1, so a builder used without setBatchSize still passes a batch of one Runnable.
     */
    private int batchSize = 1;
    /**
     * Stays null until setErrorHandler is called; build passes it on as it is.
     */
    private ErrorHandler errorHandler;
    private boolean blocking;

    public ReusableSequentialProcessorBuilder(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public SequentialProcessorBuilder setMultiSource(boolean multiSource) {
        this.multiSource = multiSource;
        return this;
    }

    @Override
    public SequentialProcessorBuilder setLimited(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public SequentialProcessorBuilder setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    @Override
    public SequentialProcessorBuilder setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    @Override
    public SequentialProcessorBuilder setBlocking(boolean blockInsteadOfReturnFalse) {
        this.blocking = blockInsteadOfReturnFalse;
        return this;
    }

    @Override
    public ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public boolean isMultiSource() {
        return multiSource;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public int getBatchSize() {
        return batchSize;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    public SequentialProcessor build() {
        // Both branches take the same five settings; the multi-source subclass differs only in a
        // synchronized add, for processors that several threads feed at once.
        if (multiSource) {
            return new MultiSourceSequentialProcessor(executorService, batchSize, errorHandler, limit, blocking);
        }
        return new SingleSourceSequentialProcessor(executorService, batchSize, errorHandler, limit, blocking);
    }
}
