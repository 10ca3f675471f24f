/*
 * Tests the async.task library through its public use: sources that complete a task, continuations
 * chained with continueWith, continueWithTask and onSuccess, executors, cancellation tokens and
 * the handler for errors nobody read. Asynchronous tests wait through the await helper, which
 * itself chains a continuation, so only the garbage-collection test sleeps.
 */
package async.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskTest {
    @Test
    public void sourceCompletesItsTaskOnceAndRunsWaitingContinuations() {
        Task<Integer>.TaskSource source = Task.createTaskSource();
        // Chained before the source completes, so the continuation waits and runs when the result
        // is set.
        Task<Integer> next = source.getTask().continueWith(t -> t.getResult() + 1);
        assertFalse(source.getTask().isCompleted() || next.isCompleted());

        assertTrue(source.trySetResult(1));
        // The first completion wins; a later error or cancel is refused and changes nothing.
        assertFalse(source.trySetError(new Exception()));
        assertFalse(source.trySetCancelled());

        assertEquals(Integer.valueOf(1), source.getTask().getResult());
        assertFalse(source.getTask().isFaulted() || source.getTask().isCancelled());
        assertEquals(Integer.valueOf(2), next.getResult());
    }

    @Test
    public void continuationExceptionFaultsNextTask() {
        IOException io = new IOException();
        // The test expects the very same exception object back, not a wrapper.
        Task<Object> next = Task.forResult("a").continueWith(t -> { throw io; });

        assertTrue(next.isFaulted());
        assertSame(io, next.getError());
    }

    @Test
    public void continueWithTaskFollowsTheReturnedTask() {
        Task<String>.TaskSource inner = Task.createTaskSource();
        // outer completes only when the task returned by the continuation does, and with its
        // result.
        Task<String> outer = Task.forResult(1).continueWithTask(t -> inner.getTask(), Executors.immediate());
        assertFalse(outer.isCompleted());

        inner.trySetResult("done");
        assertEquals("done", outer.getResult());
    }

    @Test
    public void continueWithOnBackgroundRunsOnAnotherThread() throws Exception {
        Task<Thread> next = Task.forResult("a").continueWith(t -> Thread.currentThread(),
                Task.BACKGROUND_EXECUTOR, new CancellationToken());
        await(next);

        // The continuation recorded its own thread, which must differ from the test thread.
        assertNotSame(Thread.currentThread(), next.getResult());
    }

    @Test
    public void tokenCancelledBeforeTheWorkRunsCancelsIt() throws Exception {
        CancellationToken token = new CancellationToken();
        AtomicInteger runs = new AtomicInteger();
        Task<String>.TaskSource source = Task.createTaskSource();
        Task<String> next = source.getTask().continueWithTask(t -> {
            runs.incrementAndGet();
            return t;
        }, Task.BACKGROUND_EXECUTOR, token);

        // Cancelled before the source completes, so when it does the work is skipped and next ends
        // cancelled.
        token.cancel();
        source.trySetResult("a");
        await(next);

        assertTrue(next.isCancelled());
        assertEquals(0, runs.get());
    }

    @Test
    public void onSuccessRunsOnlyOnSuccessAndPassesErrorOrCancelOn() {
        AtomicInteger runs = new AtomicInteger();
        Continuation<String, String> exclaim = t -> {
            runs.incrementAndGet();
            return t.getResult() + "!";
        };
        Exception boom = new Exception();

        assertEquals("a!", Task.forResult("a").onSuccess(exclaim).getResult());
        assertSame(boom, Task.<String>forError(boom).onSuccess(exclaim).getError());
        assertTrue(Task.<String>cancelled().onSuccess(exclaim).isCancelled());
        // Only the successful task ran the continuation; the error and the cancel passed through
        // unchanged.
        assertEquals(1, runs.get());
    }

    @Test
    public void anErrorNobodyReadIsReportedToTheHandlerWhenItsTaskGoes() throws Exception {
        Exception read = new Exception(), unread = new Exception();
        List<Throwable> reported = new CopyOnWriteArrayList<>();
        // The test expects the reported exception to carry the task's error as its cause.
        Task.setUnobservedExceptionHandler((t, e) -> reported.add(e.getCause()));
        try {
            Task.forError(read).getError();
            // Its task is dropped at once so it can be collected; the read one can be collected
            // too but must not be reported.
            Task.forError(unread);
            // Up to 100 rounds of collection, finalization and a 10 ms pause, until the first
            // report.
            for (int i = 0; i < 100 && reported.isEmpty(); i++) {
                System.gc();
                System.runFinalization();
                Thread.sleep(10);
            }
            // A last pause and finalization give a wrongful second report time to arrive before
            // the check.
            Thread.sleep(50);
            System.runFinalization();
            assertEquals(Collections.singletonList(unread), reported);
        } finally {
            // The handler is global, so it is cleared for the other tests.
            Task.setUnobservedExceptionHandler(null);
        }
    }

    /**
     * Waits, through the library itself, until the task completes.
     */
    private static void await(Task<?> task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.continueWith(t -> {
            done.countDown();
            return null;
        });
        // The cancellation test relies on this continuation running for a cancelled task too; five
        // seconds turn a hang into a failure.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
