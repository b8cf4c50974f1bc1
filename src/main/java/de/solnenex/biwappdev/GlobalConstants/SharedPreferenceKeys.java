/*
 * Holds the shared-preferences file name, the keys stored in that file, and the timeout for
 * webservice calls. The splash screen reads and writes the user keys here.
 */
package de.solnenex.biwappdev.GlobalConstants;

public class SharedPreferenceKeys {

	/**
	 * Connect and read timeout of the webservice calls, in milliseconds.
	 */
	public static final int CONNECTION_TIMEOUT = 15000;
	public static final String PREFERENCE_NAME = "de.solnenex.biwapp";
	public static final String GUARDIAN_SUB_ID = "subid";
	public static final String GUARDIAN_ACTIVATED = "guardianActivated";
	public static final String GUARDIAN_PUSH = "guardian_push";
	public static final String USER_UUID = "uuid";
	public static final String USER_ID = "userId";

}
