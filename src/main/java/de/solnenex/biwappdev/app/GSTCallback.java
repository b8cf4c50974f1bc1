/*
 * Callback interface with one argument-free notification method.
 */
package de.solnenex.biwappdev.app;

public interface GSTCallback {

    public void gstCallback();
}
