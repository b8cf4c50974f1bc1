package de.solnenex.biwappdev.util;

/**
 * Addresses of the backend webservice. The base address is one setting, the system property
 * "biwapp.webservice" (default: the webservice stand-in on this machine). The constants are
 * computed at class load, not compile-time constants, so callers are not inlined with them.
 */
public class URLRepo {

    /**
     * Declared first: static fields initialise in textual order, and the URLs below would read
     * BASE as null otherwise.
     */
    private static final String BASE = base();

    public static final String URL_CREATE_OR_UPDATE_USER = BASE + "createOrUpdateUser";
    public static final String URL_UPDATE_OR_CREATE_SUBSCRIPTION = BASE + "updateOrCreateSubscription";
    public static final String URL_GET_CATEGORIES = BASE + "getCategories";
    public static final String URL_CLEAR_CATEGORIES = BASE + "clearCategories";
    public static final String URL_ADD_CATEGORIES = BASE + "addCategories";
    public static final String URL_UNSUBSCRIBE = BASE + "unsubscribe";
    public static final String URL_GET_SUBSCRIPTIONS = BASE + "getSubscriptions";
    public static final String URL_UPDATE_PUSH_ENABLED = BASE + "updatePushEnabled";
    public static final String URL_TESTPUSH = BASE + "testpush";
    public static final String URL_GET_SHORTNEWS_FOR_USER_ID = BASE + "getShortnewsForUserId";
    public static final String URL_GET_SINGLE_NEWS = BASE + "getSingleNews";
    public static final String URL_GET_NEWS_FOR_LOCATION = BASE + "getNewsForLocation";
    public static final String URL_GET_INFO_ITEMS = BASE + "getInfoItems";
    public static final String URL_LANDKREISE = BASE + "landkreise";
    public static final String URL_LATLNG_FOR_ID = BASE + "latlngForId";

    // Markers, never requested: the info links carrying exactly these values share the app or
    // open the feedback mail (InfoListAdapter).
    public static final String URL_SHARE = BASE + "share";
    public static final String URL_FEEDBACK = BASE + "feedback";

    private static String base() {
        // Read once at class load; setting the property later changes no URL.
        String base = System.getProperty("biwapp.webservice", "http://127.0.0.1:18480/");
        // Every name below is appended after exactly one slash, whether or not the property ends
        // with one.
        return base.endsWith("/") ? base : base + "/";
    }
}
