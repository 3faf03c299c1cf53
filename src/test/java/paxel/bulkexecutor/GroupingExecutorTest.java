/*
 * Checks the sequential processors built through GroupingExecutor: ordered runs that never overlap
 * on executor threads, adds from many threads at once, batch size, queue limits and the error
 * handler. Every test records what runs into the shared ran list through record. Several tests
 * park the single-thread executor with blockSingleThread, so that adds pile up in a processor's
 * queue before anything runs.
 */
package paxel.bulkexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;

public class GroupingExecutorTest {
    /**
     * Four threads leave room for a blocked add, as in the limited-queue test, beside the
     * processor's own tasks.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(4);
    private final ExecutorService single = Executors.newSingleThreadExecutor();
    private final List<Object> ran = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger running = new AtomicInteger();
    private final AtomicInteger overlaps = new AtomicInteger();
    /**
     * Written on pool threads and read on the test thread, hence volatile.
     */
    private volatile Thread lastThread;

    @After
    public void shutdown() {
        // shutdownNow interrupts threads still parked on a latch or a blocked add when a test
        // fails midway.
        executorService.shutdownNow();
        single.shutdownNow();
    }

    // records what ran and where, counting overlaps with another recording Runnable
    private Runnable record(Object what) {
        return () -> {
            // A count above one means two recorded Runnables ran at the same moment; the yield
            // below widens the window for catching that.
            if (running.incrementAndGet() > 1) {
                overlaps.incrementAndGet();
            }
            lastThread = Thread.currentThread();
            ran.add(what);
            Thread.yield();
            running.decrementAndGet();
        };
    }

    // keeps the single thread busy until released, so what is added stays queued
    private CountDownLatch blockSingleThread() {
        CountDownLatch release = new CountDownLatch(1);
        single.submit(() -> {
            release.await();
            return null;
        });
        return release;
    }

    @Test(timeout = 10000)
    public void runsInOrderOneAtATimeOnTheExecutor() throws InterruptedException {
        SequentialProcessor processor = new GroupingExecutor(executorService).create().build();
        List<Object> expected = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            expected.add(i);
            assertTrue(processor.add(record(i)));
        }
        processor.awaitFinish();

        assertTrue(processor.isIdle());
        assertEquals(0, processor.size());
        assertEquals(0, overlaps.get());
        assertEquals(expected, ran);
        // A different thread from the caller shows that the Runnables ran on the executor rather
        // than inside add.
        assertNotSame(Thread.currentThread(), lastThread);
    }

    @Test(timeout = 20000)
    public void multiSourceRunsWhatSeveralThreadsAddEachOnceOneAtATime() throws InterruptedException {
        SequentialProcessor processor = new GroupingExecutor(executorService).create().setMultiSource(true).build();
        // the caller and the common pool's threads add at once
        IntStream.range(0, 40000).parallel().forEach(i -> processor.add(record(i)));
        processor.awaitFinish();

        assertEquals(0, overlaps.get());
        assertEquals(40000, ran.size());
        // Equal total and distinct counts show that each of the 40000 Runnables ran exactly once,
        // with none lost or repeated.
        assertEquals(40000, ran.stream().distinct().count());
    }

    @Test(timeout = 10000)
    public void batchSizeBoundsTheRunnablesRunBeforeTheThreadIsGivenBack() throws InterruptedException {
        CountDownLatch release = blockSingleThread();
        SequentialProcessorBuilder builder = new GroupingExecutor(single).create();
        SequentialProcessor pairs = builder.setBatchSize(2).build();
        // pairs keeps batch 2, because build captured the value before the builder was changed.
        SequentialProcessor singles = builder.setBatchSize(1).build();
        for (int i = 1; i <= 3; i++) {
            pairs.add(record("p" + i));
            singles.add(record("s" + i));
        }
        release.countDown();
        pairs.awaitFinish();
        singles.awaitFinish();
        // Adds alternate p1, s1, p2, s2, p3, s3, but the single thread runs p1 and p2 as one batch
        // of pairs, then s1, then p3, then s2, then s3 once pairs has nothing left.
        assertEquals(Arrays.asList("p1", "p2", "s1", "p3", "s2", "s3"), ran);
    }

    @Test(timeout = 10000)
    public void limitedQueueRefusesOrBlocksWhileFull() throws Exception {
        CountDownLatch release = blockSingleThread();
        SequentialProcessorBuilder builder = new GroupingExecutor(single).create().setLimited(1);
        SequentialProcessor refusing = builder.build();
        assertTrue(refusing.add(record("kept")));
        // With the single thread parked, kept still fills the one-slot queue, so this add is
        // refused at once.
        assertFalse(refusing.add(record("refused")));

        // Still limited to 1, since the builder keeps setLimited(1).
        SequentialProcessor blocking = builder.setBlocking(true).build();
        assertTrue(blocking.add(record("first")));
        Future<Boolean> second = executorService.submit(() -> blocking.add(record("second")));
        // The 200 ms gives the second add time to finish; while first fills the queue it should
        // still be waiting.
        Thread.sleep(200);
        assertFalse(second.isDone());
        release.countDown();
        assertTrue(second.get());
        blocking.awaitFinish();
        assertEquals(Arrays.asList("kept", "first", "second"), ran);
    }

    @Test(timeout = 10000)
    public void errorHandlerDecidesToGoOnOrToAbort() throws InterruptedException {
        RuntimeException failure = new RuntimeException("fails");
        Runnable thrower = () -> {
            throw failure;
        };
        SequentialProcessorBuilder builder = new GroupingExecutor(single).create();
        // the default handler goes on too
        for (SequentialProcessor processor : Arrays.asList(builder.build(), builder.setErrorHandler(ran::add).build())) {
            processor.add(thrower);
            processor.add(record("after"));
            processor.awaitFinish();
            assertFalse(processor.isAborted());
        }
        List<Object> wentOn = Arrays.asList("after", failure, "after");
        assertEquals(wentOn, ran);

        // Parking the thread queues never behind thrower before thrower runs, so the abort must
        // drop a queued Runnable.
        CountDownLatch release = blockSingleThread();
        SequentialProcessor aborting = builder.setErrorHandler(error -> false).build();
        aborting.add(thrower);
        aborting.add(record("never"));
        release.countDown();
        aborting.awaitFinish();
        assertTrue(aborting.isAborted());
        // Size 0 after the abort shows that the queued never was discarded, and the unchanged ran
        // list shows it never ran.
        assertEquals(0, aborting.size());
        assertFalse(aborting.add(record("refused")));
        assertEquals(wentOn, ran);
    }
}
