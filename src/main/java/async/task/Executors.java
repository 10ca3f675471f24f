/*
 * Supplies the two executors that tasks run on. One is a new fixed-size thread pool for background
 * work, and the other runs each command inline on the calling thread. Each call to background
 * builds a separate pool.
 */
package async.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executors usados por las tareas.
 */
final class Executors {
    private Executors() { }

    /**
     * @return Nuevo pool de threads para ejecutar las tareas en segundo plano;
     *          sus threads terminan cuando quedan inactivos.
     */
    static ExecutorService background() {
        // There is one thread more than the processor count, so 4 processors give 5 threads. With
        // core equal to maximum and an unbounded queue, extra work waits in the queue instead of
        // adding threads.
        int size = Runtime.getRuntime().availableProcessors() + 1;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * @return Executor que ejecuta la tarea en el mismo thread que lo llama.
     */
    static Executor immediate() {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                // The command runs before execute returns, and any exception it throws reaches the
                // caller of execute directly.
                command.run();
            }
        };
    }
}
