/*
 * Holds a single cancellation flag that cancel sets and nothing here clears, so once requested,
 * isCancellationRequested stays true. Because the field is volatile, a thread running a
 * continuation sees the change.
 */
package async.task;

/**
 * Token de cancelación para las continuaciones de una tarea.
 */
public class CancellationToken {
    /**
     * Indica si se ha solicitado la cancelación. Volatile porque se lee desde
     * el thread que ejecuta la continuación.
     */
    private volatile boolean cancellationRequested;

    /**
     * @return <code>true</code> si se ha solicitado la cancelación,
     *          <code>false</code> en caso contrario.
     */
    public boolean isCancellationRequested() {
        return cancellationRequested;
    }

    /**
     * Solicita la cancelación de las continuaciones que aún no se han
     * ejecutado.
     */
    public void cancel() {
        cancellationRequested = true;
    }
}
