/*
 * Callback interface that receives a list of categories.
 */
package de.solnenex.biwappdev.app;

import de.solnenex.biwappdev.model.Category;

import java.util.ArrayList;

public interface AsyncTaskCallback {
	
	public void callback(ArrayList<Category> cat);

}
