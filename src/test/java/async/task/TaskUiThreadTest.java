/*
 * Checks that Task.UI_THREAD_EXECUTOR runs a continuation on the main looper, and only once
 * Robolectric lets that looper run.
 */
package async.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The library needs no part of the game: a plain Application.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskUiThreadTest {
    @Test
    public void continueWithOnUiExecutorRunsOnTheMainLooper() {
        Task<String>.TaskSource source = Task.createTaskSource();
        Task<Boolean> next = source.getTask().continueWith(
                t -> Looper.myLooper() == Looper.getMainLooper(), Task.UI_THREAD_EXECUTOR, null);

        source.trySetResult("a");
        // The continuation was posted to the main looper, which Robolectric does not run by
        // itself.
        assertFalse(next.isCompleted());

        // idle runs everything posted, so the result is there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.getResult());
    }
}
