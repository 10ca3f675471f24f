/*
 * Checked exception that keeps the failure raised while requesting a continuation as its cause.
 */
package async.task;

/**
 * Error de una tarea cuya continuación no ha podido ser ejecutada.
 */
public class TaskException extends Exception {
    /**
     * @param cause
     *          Error producido al solicitar la ejecución de la continuación.
     */
    public TaskException(Exception cause) {
        super(cause);
    }
}
