// Stand-in for android.support.v4.app.ShareCompat (support library not served): builds the platform ACTION_SEND intent.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Only setType is offered; the real builder can also set text, subject, streams and recipients.
 */
public final class ShareCompat {

    private ShareCompat() {
    }

    public static class IntentBuilder {

        private final Intent intent;

        private IntentBuilder(Activity launchingActivity) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", launchingActivity.getPackageName());
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", launchingActivity.getComponentName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }

        public static IntentBuilder from(Activity launchingActivity) {
            return new IntentBuilder(launchingActivity);
        }

        public IntentBuilder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
