package de.quavibex.mywebid.tasksnew;

import android.content.Context;
import android.os.AsyncTask;

import com.scottyab.rootbeer.RootBeer;

/**
 * The Boolean parameters are ignored. The result is whether RootBeer reports the device as rooted.
 */
public class CheckRootTask extends AsyncTask<Boolean, Void, Boolean> {
    private OnCheckRootFinishedListener mListener;
    private final Context mContext;

    public CheckRootTask(Context context, OnCheckRootFinishedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Created inside doInBackground so the checks never run on the main thread.
        RootBeer rootBeer = new RootBeer(mContext);

        // Check for known root packages, files and binaries
        return rootBeer.isRooted();
    }

    @Override
    protected void onPostExecute(Boolean rootDetected) {
        super.onPostExecute(rootDetected);
        // Runs on the main thread, so the listener may touch the UI directly.
        mListener.onCheckRootFinished(rootDetected);
    }

    /**
     * Interface for the callback of the CheckRootTask
     */
    public interface OnCheckRootFinishedListener {
        /**
         * Called when the CheckRootTask finished with the result of whether root was found or not
         * @param rootDetected true, if root is found
         */
        void onCheckRootFinished(boolean rootDetected);
    }
}
