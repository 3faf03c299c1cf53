package paxel.bulkexecutor.internal;

import java.util.concurrent.ExecutorService;

import paxel.bulkexecutor.ErrorHandler;

/**
 * For processors fed from several threads; apart from the synchronized add() it behaves as the
 * single-source one.
 */
public class MultiSourceSequentialProcessor extends SingleSourceSequentialProcessor {

    public MultiSourceSequentialProcessor(ExecutorService executorService, int batch, ErrorHandler errorHandler, int limit, boolean blocking) {
        super(executorService, batch, errorHandler, limit, blocking);
    }

    // one add() at a time, so two sources never both find the processor idle and start two runners
    @Override
    public synchronized boolean add(Runnable r) {
        return super.add(r);
    }
}
