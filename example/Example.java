// A short example: one processor runs its Runnables in the order added, on a shared executor.
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import paxel.bulkexecutor.GroupingExecutor;
import paxel.bulkexecutor.SequentialProcessor;

public class Example {
    public static void main(String[] args) throws InterruptedException {
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        // Batch size 2 lets a pool thread run up to two steps before the processor hands it back
        // to the executor.
        SequentialProcessor processor = new GroupingExecutor(executorService).create().setBatchSize(2).build();
        for (int i = 1; i <= 5; i++) {
            int step = i;
            processor.add(() -> System.out.println("step " + step + " on " + Thread.currentThread().getName()));
        }
        processor.awaitFinish();
        executorService.shutdown();
    }
}
