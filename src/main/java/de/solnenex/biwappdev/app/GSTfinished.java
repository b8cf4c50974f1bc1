/*
 * Callback interface with one argument-free completion notification.
 */
package de.solnenex.biwappdev.app;

public interface GSTfinished {

    public void gstFinished();

}
