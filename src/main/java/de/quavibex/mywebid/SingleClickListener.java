/*
 * Debounces view clicks: performClick runs only if at least defaultPeriod milliseconds have passed
 * since the last accepted click, 1000 by default.
 */
package de.quavibex.mywebid;

import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {
    private long lastClickedTime = 0;
    protected long defaultPeriod;

    public SingleClickListener(long delayPeriod) {
        this.defaultPeriod = delayPeriod;
    }

    public SingleClickListener() {
        this(1000);
    }

    @Override
    public void onClick(View v) {
        // With 1000 ms, a click at 5000 is accepted, one at 5400 is ignored and one at 6000 is
        // accepted; ignored clicks do not reset the timer.
        if (elapsedRealtime() - lastClickedTime < defaultPeriod) {
            return;
        } else {
            lastClickedTime = elapsedRealtime();
        }
        performClick(v);
    }

    // monotonic time in milliseconds
    private long elapsedRealtime() {
        return System.nanoTime() / 1000000;
    }

    public abstract void performClick(View view);
}
