package app.consent;

/**
 * Result of showing a consent form; called on the UI thread once the form is dismissed.
 */
public interface ConsentCallback {
    /**
     * Notify the form was answered and dismissed.
     */
    public void onFormOK();

    /**
     * Notify the form could not be shown or failed.
     */
    public void onFormError();
}
