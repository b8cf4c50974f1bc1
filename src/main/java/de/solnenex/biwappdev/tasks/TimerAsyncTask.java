/*
 * Keeps MainActivity.testMessageActivated true for span milliseconds: the flag is set when the
 * background step starts and cleared on the main thread once the sleep ends.
 */
package de.solnenex.biwappdev.tasks;

import android.os.AsyncTask;
import android.util.Log;

import de.solnenex.biwappdev.MainActivity;

public class TimerAsyncTask extends AsyncTask<Boolean, Boolean, Boolean> {
    private long span;

    public TimerAsyncTask(long span) {
        this.span = span;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {

        MainActivity.testMessageActivated = true;
        Log.d("Timer", "Starting timer");
        try {
            // An interrupt ends the wait early, and the flag is still cleared in onPostExecute.
            Thread.sleep(span);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        MainActivity.testMessageActivated = false;
        Log.d("Timer", "Stopping timer");
    }
}
