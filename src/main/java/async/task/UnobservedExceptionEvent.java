/*
 * Checked exception that carries an unobserved task error as its cause; only code in this package
 * can construct it.
 */
package async.task;

/**
 * Información de un error de una tarea que no ha sido observado.
 */
public class UnobservedExceptionEvent extends Exception {
    /**
     * @param cause
     *          Error no observado de la tarea.
     */
    UnobservedExceptionEvent(Exception cause) {
        super(cause);
    }
}
