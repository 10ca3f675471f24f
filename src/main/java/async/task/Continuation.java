package async.task;

/**
 * Código que se ejecuta cuando una tarea finaliza.
 *
 * @param <TTaskResult>
 *          El tipo de resultados de la tarea finalizada.
 * @param <TContinuationResult>
 *          El tipo de resultados producidos por la continuación.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Método que será llamado una vez finalizada la tarea.
     *
     * @param task
     *          Tarea finalizada.
     *
     * @return Resultado de la continuación.
     */
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
