/*
 * Runs commands on the main thread by posting them to a Handler bound to the main Looper. Each get
 * call returns a new instance with its own Handler, created on the first execute.
 */
package async.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Executor que ejecuta las tareas en el UIThread.
 */
final class UiThreadExecutor implements Executor {
    /**
     * Handler del UIThread. Se crea en el primer uso, de modo que cargar
     * {@link Task} no toca Android.
     */
    private Handler handler;

    private UiThreadExecutor() { }

    /**
     * @return Nuevo executor para el UIThread.
     */
    static Executor get() {
        return new UiThreadExecutor();
    }

    @Override
    public synchronized void execute(Runnable command) {
        // execute is synchronized, so concurrent first calls cannot create two handlers for one
        // instance.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Handler.post returns false when the main looper is quitting.
        if (!handler.post(command)) {
            throw new RejectedExecutionException();
        }
    }
}
