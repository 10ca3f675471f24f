package async.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Una representación de una operación asínrona.
 *
 * @param <TResult>
 *          El tipo de resultados producidos por esta tarea.
 */
public class Task<TResult> {
    /**
     * Handler para ser notificado cuando no haya sido observado ningún error.
     */
    public interface UnobservedExceptionHandler {
        /**
         * Método que será llamado cuando sea notificada una excepción no
         * observada.
         *
         * @param t
         *          Tarea que ha generado la excepción.
         * @param e
         *          Información del error.
         */
        void onUnobservedException(Task<?> t, UnobservedExceptionEvent e);
    }

    /**
     * Volatile so the handler can be read from any thread without taking a task's lock.
     */
    private static volatile UnobservedExceptionHandler unobservedExceptionHandler;

    /**
     * Devuelve el {@link UnobservedExceptionHandler} para notificar las excepciones
     * no observadas.
     *
     * @return Handler para ser notificado de las excepciones no observadas.
     */
    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
        return unobservedExceptionHandler;
    }

    /**
     * Establece el {@link UnobservedExceptionHandler} para notificar las excepciones
     * no observadas.
     *
     * @param eh Handler para ser notificado de las excepciones no observadas.
     */
    public static void setUnobservedExceptionHandler(UnobservedExceptionHandler eh) {
        unobservedExceptionHandler = eh;
    }

    /**
     * Pool de Threads para ejecutar la tarea en segundo plano principal.
     */
    public final static ExecutorService BACKGROUND_EXECUTOR = Executors.background();

    /**
     * Executor para ejecutar la tarea en el mismo thread que quien estableció
     * la llamada.
     */
    private final static Executor IMMEDIATE_EXECUTOR = Executors.immediate();

    /**
     * Executor para ejecutar la tarea en el UIThread.
     */
    public final static Executor UI_THREAD_EXECUTOR = UiThreadExecutor.get();

    /**
     * Tarea nula.
     */
    private static Task<?> NULL_TASK = new Task<>(null);

    /**
     * Tarea que estableció como resultado verdadero.
     */
    private static Task<Boolean> TRUE_TASK = new Task<>(Boolean.valueOf(true));

    /**
     * Tarea que estableció como resultado falso.
     */
    private static Task<Boolean> FALSE_TASK = new Task<>(Boolean.valueOf(false));

    /**
     * Tarea cancelada
     */
    private static Task<?> CANCELLED_TASK = new Task<>(true);

    /**
     * Objeto uasdo para evitar que tanto la notificación de la finalización
     * de la tarea con la solicitud de ejecución de un callback para procesar
     * la compleción sean simultáneos.
     */
    private final Object lock = new Object();

    /**
     * Listado de las continuaciones a ejcutar una vez finalizada la tarea.
     */
    private List<Continuation<TResult, Void>> continuations;

    /**
     * Indica si la tarea ha sido completada o no.
     */
    private boolean completed;

    /**
     * Indica si la tarea ha sido cancelada.
     */
    private boolean cancelled;

    /**
     * Resultado de la tarea.
     */
    private TResult result;

    /**
     * Error que se ha producido durante la ejecución de la tarea.
     */
    private Exception error;

    /**
     * Indica si se ha producido algún error y este ha sido marcado como
     * observado, ya sea porque se ha preguntado si se ha producido o se ha
     * obtenido.
     */
    private boolean errorObserved;

    /**
     * Objeto privado que se debe encargar de notificar que se ha producido un
     * error que no ha sido observado.
     */
    private UnobservedErrorNotifier unobservedErrorNotifier;

    /**
     * Constructor que sólo inicializa el listado de continuaciones.
     */
    Task() {
        // Starts empty, and runContinuations sets it to null once the task completes. Callers may
        // add to it only while holding lock and only after checking that completed is false.
        continuations = new ArrayList<>();
    }

    /**
     * Constructor que inicializa la tarea con el resultado indicado como
     * argumento.
     *
     * @param result
     *          Resultado de la tarea.
     */
    private Task(TResult result) {
        this();
        // Completes the task during construction. The list is still empty, so no continuation
        // runs.
        trySetResult(result);
    }

    /**
     * Constructor que inicializa esta tarea con el estado indicado como
     * argumento.
     *
     * @param cancelled
     *          <code>true</code> para establecer el estado en cancelado,
     *          <code>false</code> para establecerlo con un valor nulo.
     */
    private Task(boolean cancelled) {
        this();

        if (cancelled) {
            // A false value instead completes the task with a null result.
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    /**
     * Crea un {@link TaskSource} asociado a una nueva tarea.
     *
     * @return Instancia de una clase que nos permite controlar la finalización
     *          de una nueva tarea.
     */
    public static <TResult> Task<TResult>.TaskSource createTaskSource() {
        Task<TResult> task = new Task<>();
        // TaskSource is an inner class, so the source is bound to this task and controls only it.
        return task.new TaskSource();
    }

    /**
     * @return <code>true</code> si esta tarea ha sido completada,
     *          <code>false</code> en caso contrario.
     */
    public boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }


    /**
     * @return <code>true</code> si esta tarea ha sido cancelada,
     *          <code>false</code> en caso contrario.
     */
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }


    /**
     * @return <code>true</code> si se ha producido algún error durante la
     *          ejecución de esta tarea, <code>false</code> en caso contrario.
     */
    public boolean isFaulted() {
        // Goes through getError, so asking whether the task faulted also marks the error as
        // observed. Java locks are reentrant, so taking lock again here is allowed.
        synchronized (lock) {
            return (getError() != null);
        }
    }

    /**
     * @return Resultado de la tarea.
     */
    public TResult  getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * @return Excepción producida durante la ejecución de la tare, nula si no
     *          se ha producido ninguna.
     */
    public  Exception  getError() {
        synchronized (lock) {
            if (error != null) {
                // Any read of a non-null error counts as observing it. The pending notifier is
                // cleared and dropped, so it is not left in place for an error someone has already
                // seen.
                this.errorObserved = true;

                if (unobservedErrorNotifier != null) {
                    unobservedErrorNotifier.clear();
                    unobservedErrorNotifier = null;
                }
            }

            return error;
        }
    }

    /**
     * Crea una tarea que ya ha sido completada con el resultado indicado.
     *
     * @param value
     *          Resultado que será establecido en la tarea.
     *
     * @return Tarea con dicho valor como resultado.
     */
    @SuppressWarnings("unchecked")
    public static <TResult> Task<TResult> forResult(TResult value) {
        // Null and Boolean values reuse the shared completed tasks. Every other value gets a new
        // task on each call.
        if (value == null) { return (Task<TResult>) NULL_TASK; }

        if (value instanceof Boolean) {
            return (Task<TResult>) (((Boolean) value) ? TRUE_TASK : FALSE_TASK);
        }

        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.trySetResult(value);
        return source.getTask();
    }

    /**
     * Crea una tarea que ya ha sido completada con el error indicado.
     *
     * @param error
     *          Error que será establecido en la tarea.
     *
     * @return Tarea con dicha excepción como error.
     */
    public static <TResult> Task<TResult> forError(Exception error) {
        // Each call creates a new task. If nothing reads the error while its continuations run and
        // a handler is set, trySetError attaches a notifier.
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.trySetError(error);

        return source.getTask();
    }

    /**
     * Crea una tarea que ya ha sido canccelada.
     *
     * @return Tarea con el estado cancelado.
     */
    @SuppressWarnings("unchecked")
    public static <TResult> Task<TResult> cancelled() {
        return (Task<TResult>) CANCELLED_TASK;
    }

    /**
     * Añade una tarea de continuación para esta tarea, y devuelve una nueva
     * tarea que se completará automáticamente cuando ésta finalice.
     *
     * @param continuation
     *          Código que se ejecutará cuando esta tarea se complete.
     * @param executor
     *          Executor para ejecutar la tarea.
     * @param token Token de cancelación.
     *
     * @return Nueva tarea que se completará una vez realizado el procesamiento
     *          de la finalización.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation,
            final Executor executor, final CancellationToken token) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();

        boolean completed;

        // The check and the registration happen under the same lock. Without that, completion
        // could run the list and set it to null between the two steps, and the continuation would
        // be lost or the add would fail.
        synchronized (lock) {
            completed = isCompleted();

            if (!completed) {
                continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task<TResult> task) {
                        Task.runContinuation(source, continuation, task, executor, token);
                        return null;
                    }
                });
            }
        }

        // An already completed task runs the continuation here, outside lock. Continuations
        // registered earlier run inside runContinuations, while this task's lock is held.
        if (completed) {
            runContinuation(source, continuation, this, executor, token);
        }

        return source.getTask();
    }

    /**
     * Añade una tarea de continuación para esta tarea, y devuelve una nueva
     * tarea que se completará automáticamente cuando ésta finalice.
     *
     * @param continuation
     *          Código que se ejecutará cuando esta tarea se complete.
     *
     * @return Nueva tarea que se completará una vez realizado el procesamiento
     *          de la finalización.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation) {
        // With no executor argument, IMMEDIATE_EXECUTOR is used and no token is passed.
        return continueWith(continuation, IMMEDIATE_EXECUTOR, null);
    }

    /**
     * Añade una tarea de continuación para esta tarea, y devuelve una nueva
     * tarea que se completará automáticamente cuando ésta finalice.
     *
     * @param continuation
     *          Código que se ejecutará cuando esta tarea se complete.
     * @param executor
     *          Executor para ejecutar la tarea.
     *
     * @return Nueva tarea que se completará una vez realizado el procesamiento
     *          de la finalización.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation,
            Executor executor) {
        return continueWithTask(continuation, executor, null);
    }

    /**
     * Añade una tarea de continuación para esta tarea, y devuelve una nueva
     * tarea que se completará automáticamente cuando ésta finalice.
     *
     * @param continuation
     *          Código que se ejecutará cuando esta tarea se complete.
     * @param executor
     *          Executor para ejecutar la tarea.
     * @param token Token de cancelación.
     *
     * @return Nueva tarea que se completará una vez realizado el procesamiento
     *          de la finalización.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation,
            final Executor executor, final CancellationToken token) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();

        boolean completed;

        // Same check-then-register rule as continueWith, for the same reason.
        synchronized (lock) {
            completed = isCompleted();

            if (!completed) {
                continuations.add(new Continuation<TResult, Void>() {
                    @Override
                    public Void then(Task<TResult> task) {
                        Task.runTaskContinuation(source, continuation, task, executor, token);
                        return null;
                    }
                });
            }
        }

        if (completed) {
            runTaskContinuation(source, continuation, this, executor, token);
        }

        return source.getTask();
    }

    /**
     * Añade una tarea de continuación para esta tarea, y devuelve una nueva
     * tarea que se completará automáticamente cuando ésta finalice.
     *
     * @param continuation
     *          Código que se ejecutará cuando esta tarea se complete
     *          correctamente.
     *
     * @return Nueva tarea que se completará una vez realizado el procesamiento
     *          de la finalización.
     */
    public <TContinuationResult> Task<TContinuationResult> onSuccess(
            final Continuation<TResult, TContinuationResult> continuation) {
        return onSuccess(continuation, IMMEDIATE_EXECUTOR, null);
    }

    /**
     * Añade una tarea de continuación para esta tarea, y devuelve una nueva
     * tarea que se completará automáticamente cuando ésta finalice.
     *
     * @param continuation
     *          Código que se ejecutará cuando esta tarea se complete
     *          correctamente.
     * @param executor
     *          Executor para ejecutar la tarea.
     * @param token Token de cancelación.
     *
     * @return Nueva tarea que se completará una vez realizado el procesamiento
     *          de la finalización.
     */
    public <TContinuationResult> Task<TContinuationResult> onSuccess(
            final Continuation<TResult, TContinuationResult> continuation,
            Executor executor, final CancellationToken token) {
        return continueWithTask(new Continuation<TResult, Task<TContinuationResult>>() {
            @Override
            public Task<TContinuationResult> then(Task<TResult> task) {
                // Checks run in this order: token first, then fault, then cancellation. Calling
                // isFaulted marks the error observed, so a fault passed on here does not also
                // trigger the unobserved handler of the original task. On success, continueWith
                // runs at once because the task is already completed.
                return (token != null && token.isCancellationRequested()) ? Task.cancelled() :
                       (task.isFaulted()) ? Task.forError(task.getError()) :
                       (task.isCancelled()) ? Task.cancelled() :
                        task.continueWith(continuation);
            }
        }, executor);
    }

    /**
     * Ejecuta la continuación indicada y al finalizar establece el resultado
     * resultante en la tarea suministrada.
     *
     * @param source
     *          Manejador para gestionar el estado de la tarea en ejecución.
     * @param continuation
     *          Continuación que se debe realizar.
     * @param executor
     *          Executor con el que realizar la continuación.
     * @param task
     *          Tarea en ejecución.
     * @param token Token de cancelación.
     */
    private static <TContinuationResult, TResult> void runContinuation(
            final TaskCompletionSource<TContinuationResult> source,
            final Continuation<TResult, TContinuationResult> continuation,
            final Task<TResult> task, Executor executor, final CancellationToken token) {

        try {
            // If the executor throws instead of accepting the work, the derived task faults with a
            // TaskException. Without this, it would never complete.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The token is read when the work runs, not when it is registered. A
                    // cancellation requested in between still cancels.
                    if (token != null && token.isCancellationRequested()) {
                        source.trySetCancelled();
                    } else {
                        try {
                            TContinuationResult result = continuation.then(task);
                            source.trySetResult(result);
                        } catch (CancellationException ce) {
                            source.trySetCancelled();
                        } catch (Exception e) {
                            source.trySetError(e);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            source.trySetError(new TaskException(ex));
        }
    }

    /**
     * Ejecuta la continuación indicada y al finalizar establece el resultado
     * resultante en la tarea suministrada.
     *
     * @param source
     *          Manejador para gestionar el estado de la tarea en ejecución.
     * @param continuation
     *          Continuación que se debe realizar.
     * @param executor
     *          Executor con el que realizar la continuación.
     * @param task
     *          Tarea en ejecución.
     * @param token Token de cancelación.
     */
    private static <TContinuationResult, TResult> void runTaskContinuation(
            final TaskCompletionSource<TContinuationResult> source,
            final Continuation<TResult, Task<TContinuationResult>> continuation,
            final Task<TResult> task, Executor executor, final CancellationToken token) {

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (token != null && token.isCancellationRequested()) {
                        source.trySetCancelled();
                    } else {
                        try {
                            Task<TContinuationResult> result = continuation.then(task);

                            // A continuation that returns null instead of a task completes the
                            // source with a null result.
                            if (result == null) {
                                source.trySetResult(null);
                            } else {
                                // The source completes only when the returned task completes, so
                                // the outer result follows the inner task.
                                result.continueWith(new Continuation<TContinuationResult, Void>() {
                                    @Override
                                    public Void then(Task<TContinuationResult> task) {
                                        // Checks run in this order: token first, then
                                        // cancellation, then fault. Reading the inner error
                                        // through getError marks it observed on the inner task.
                                        if (token != null && token.isCancellationRequested()) {
                                            source.trySetCancelled();
                                        } else if (task.isCancelled()) {
                                            source.trySetCancelled();
                                        } else if (task.isFaulted()) {
                                            source.trySetError(task.getError());
                                        } else {
                                            source.trySetResult(task.getResult());
                                        }

                                        return null;
                                    }
                                });
                            }
                        } catch (CancellationException ce) {
                            source.trySetCancelled();
                        } catch (Exception e) {
                            source.trySetError(e);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            source.trySetError(new TaskException(ex));
        }
    }

    /**
     * Ejecuta todas las continuaciones establecidas para la tarea una vez
     * finalizada.
     */
    private void runContinuations() {
        synchronized (lock) {
            // Continuations run in the order they were added, on the completing thread, while lock
            // is held.
            for (Continuation<TResult, Void> continuation : continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    // Checked exceptions are wrapped so they can travel out through the trySet
                    // methods, which declare none.
                    throw new RuntimeException(e);
                }
            }

            // A null list marks the continuations as consumed. Later registrations see completed
            // as true and run directly instead.
            continuations = null;
        }
    }

    /**
     * Cancela la tarea.
     *
     * @return <code>true</code> si la el cambio de estado ha funcionado,
     *          <code>false</code> en caso contrario.
     */
    boolean trySetCancelled() {
        synchronized (lock) {
            // The first of trySetResult, trySetError or trySetCancelled wins. Every later call
            // returns false and leaves the state as it is.
            if (completed) { return false; }

            completed = true;
            cancelled = true;

            // Wakes any thread waiting on lock before the continuations run.
            lock.notifyAll();
            runContinuations();

            return true;
        }
    }

    /**
     * Almacena el resultado de la tarea.
     *
     * @param result
     *          Resultado de la tarea.
     *
     * @return <code>true</code> si la el cambio de estado ha funcionado,
     *          <code>false</code> en caso contrario.
     */
    boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) { return false; }

            completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();

            return true;
        }
    }

    /**
     * Almacena el error producido durante la ejecución de la tarea.
     *
     * @param error
     *          Error producido durante la ejecución de la tarea.
     *
     * @return <code>true</code> si la el cambio de estado ha funcionado,
     *          <code>false</code> en caso contrario.
     */
    boolean trySetError(Exception error) {
        synchronized (lock) {
            if (completed) { return false; }

            completed = true;
            this.error = error;
            // Reset before the continuations run, so a continuation that reads the error marks it
            // observed.
            errorObserved = false;

            lock.notifyAll();
            runContinuations();

            // This check must follow runContinuations. A notifier is attached only if no
            // continuation read the error and a handler is set.
            if (!errorObserved && getUnobservedExceptionHandler() != null) {
                unobservedErrorNotifier = new UnobservedErrorNotifier(this);
            }

            return true;
        }
    }

    /**
     * Clase para controlar la ejecución de una tarea por medio de un
     * manejador.
     */
    public class TaskSource extends TaskCompletionSource<TResult> {
        /**
         * Package-private. Instances are obtained through createTaskSource.
         */
        TaskSource() { }
    }
}
