package de.solnenex.biwappdev.prefs;

/**
 * Receives the current and the past messages loaded by a background task.
 */
public interface AsyncTaskListCallback<T> {
    /**
     * relevant holds the current messages, irrelevant the past ones.
     */
    void asyncTaskCallback(T relevant, T irrelevant, boolean flag);
}
