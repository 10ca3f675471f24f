/*
 * Gives producer code write access to a Task that consumers only read. The task is created once in
 * the constructor and handed out through getTask. It is completed through the three try-set
 * methods, which forward to the task and return its answer. Whether a second completion is
 * accepted is decided by the task, not here.
 */
package async.task;

/**
 * Manejador que controla la finalización de una tarea.
 *
 * @param <TResult>
 *          El tipo de resultados producidos por la tarea.
 */
public class TaskCompletionSource<TResult> {
    /**
     * Tarea controlada por este manejador.
     */
    private final Task<TResult> task;

    /**
     * Constructor que crea la tarea controlada por este manejador.
     */
    public TaskCompletionSource() {
        // The field is final and set only here, so every getTask call returns this same instance.
        task = new Task<>();
    }

    /**
     * @return Tarea controlada por este manejador.
     */
    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Cancela la tarea.
     *
     * @return <code>true</code> si el cambio de estado ha funcionado,
     *          <code>false</code> en caso contrario.
     */
    public boolean trySetCancelled() {
        return task.trySetCancelled();
    }

    /**
     * Almacena el resultado de la tarea.
     *
     * @param result
     *          Resultado de la tarea.
     *
     * @return <code>true</code> si el cambio de estado ha funcionado,
     *          <code>false</code> en caso contrario.
     */
    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }

    /**
     * Almacena el error producido durante la ejecución de la tarea.
     *
     * @param error
     *          Error producido durante la ejecución de la tarea.
     *
     * @return <code>true</code> si el cambio de estado ha funcionado,
     *          <code>false</code> en caso contrario.
     */
    public boolean trySetError(Exception error) {
        return task.trySetError(error);
    }
}
