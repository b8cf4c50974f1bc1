package de.solnenex.biwappdev.prefs;

/**
 * Receives the area confirmed in a subscription dialog.
 */
public interface AlertDialogCallback<T> {
    /**
     * result is what the user confirmed; T is chosen by the implementing screen.
     */
    void alertDialogCallback(T result);
}
