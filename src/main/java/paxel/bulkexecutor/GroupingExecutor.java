/*
 * Hands out processor builders that share one executor service and start with an error handler
 * that returns true for every error, so processing keeps going after failures.
 */
package paxel.bulkexecutor;

import java.util.concurrent.ExecutorService;

import paxel.bulkexecutor.internal.ReusableSequentialProcessorBuilder;

public class GroupingExecutor {
    private final ErrorHandler DEFAULT = x -> true;
    private final ExecutorService executorService;

    public GroupingExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public SequentialProcessorBuilder create() {
        return new ReusableSequentialProcessorBuilder(executorService).setErrorHandler(DEFAULT);
    }
}
