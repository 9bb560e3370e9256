package app.consent;

/**
 * Callbacks may run on the UMP callback thread.
 */
public interface ConsentListener {
    /**
     * Notify the form was loaded.
     */
    public void onFormLoaded();

    /**
     * Notify that the consent flow was done.
     */
    public void onConsentFlowDone();

    /**
     * Notify that a form asking for more consent was loaded.
     */
    public void onConsentRequired();
}
