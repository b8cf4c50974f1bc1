// Stand-in for dmax.dialog.SpotsDialog (not served): a plain AlertDialog showing the given message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** A progress dialog; the stand-in shows the message without the animated spots. */
public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
