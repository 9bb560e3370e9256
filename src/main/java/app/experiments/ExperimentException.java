package app.experiments;

/**
 * Exception that is thrown for experiment-specific errors.
 */
public class ExperimentException extends Exception {
    public ExperimentException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause for stack traces.
     */
    public ExperimentException(String message, Exception ex) {
        super(message, ex);
    }
}
