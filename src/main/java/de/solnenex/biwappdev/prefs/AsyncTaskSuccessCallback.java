package de.solnenex.biwappdev.prefs;

/**
 * Told when a background task has finished successfully.
 */
public interface AsyncTaskSuccessCallback<T> {
    /**
     * Called only after success, with the task's result.
     */
    void asyncTaskCallback(T result);
}
