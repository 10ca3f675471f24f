/*
 * Reports an unobserved task error when the garbage collector finalizes the notifier. A report
 * needs both a task that clear has not removed and a registered handler. The event wraps the
 * task's error as its cause.
 */
package async.task;

/**
 * Notifica al {@link Task.UnobservedExceptionHandler} el error de una tarea
 * que nadie ha observado antes de que la tarea sea liberada.
 */
class UnobservedErrorNotifier {
    /**
     * Tarea con el error; nula una vez observado.
     */
    private volatile Task<?> task;

    /**
     * @param task
     *          Tarea con el error no observado.
     */
    UnobservedErrorNotifier(Task<?> task) {
        this.task = task;
    }

    /**
     * Indica que el error ha sido observado y no debe notificarse.
     */
    void clear() {
        task = null;
    }

    @Override
    protected void finalize() {
        // Copied first: getError on the task clears this notifier.
        Task<?> faulted = task;
        Task.UnobservedExceptionHandler handler = Task.getUnobservedExceptionHandler();

        if (faulted != null && handler != null) {
            handler.onUnobservedException(faulted, new UnobservedExceptionEvent(faulted.getError()));
        }
    }
}
