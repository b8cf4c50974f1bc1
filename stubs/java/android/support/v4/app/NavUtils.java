// Stand-in for android.support.v4.app.NavUtils (support library not served): goes up to the manifest's parent activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public final class NavUtils {

    private static final String PARENT_ACTIVITY = "android.support.PARENT_ACTIVITY";

    private NavUtils() {
    }

    /**
     * The parent comes from android:parentActivityName or else the meta-data
     * android.support.PARENT_ACTIVITY, as in the support library. When the platform's navigateUpTo
     * does not go up (it returns false, as on Robolectric), the parent is started with
     * FLAG_ACTIVITY_CLEAR_TOP and this activity finished, which is the same navigation.
     */
    public static void navigateUpFromSameTask(Activity sourceActivity) {
        Intent upIntent = sourceActivity.getParentActivityIntent();
        if (upIntent == null) {
            String parent = metaDataParent(sourceActivity);
            if (parent != null) {
                upIntent = new Intent().setComponent(new ComponentName(sourceActivity, parent));
            }
        }
        if (upIntent == null) {
            throw new IllegalArgumentException("Activity " + sourceActivity.getClass().getSimpleName()
                    + " does not have a parent activity name specified.");
        }
        // The support library ignores what navigateUpTo returns. This stub starts the parent
        // itself when it returns false.
        if (!sourceActivity.navigateUpTo(upIntent)) {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sourceActivity.startActivity(upIntent);
            sourceActivity.finish();
        }
    }

    private static String metaDataParent(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            String parent = info.metaData == null ? null : info.metaData.getString(PARENT_ACTIVITY);
            if (parent != null && parent.startsWith(".")) {
                parent = activity.getPackageName() + parent;
            }
            return parent;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
