// Stand-in for android.support.v4.content.ContextCompat (support library not served): calls the platform Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Needs API 23, unlike the real one, which falls back to Resources on older platforms.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
