/*
 * Spins an ImageView by adding rotationDelta degrees every delay milliseconds on a Handler of the
 * thread calling start. The first rotation happens inside start, then the task reposts itself
 * until stop removes it and clears the handler, which lets start run again.
 */
package de.quavibex.mywebid;

import android.os.Handler;
import android.widget.ImageView;

public class ImageRotator {

    private Handler handler = null;
    private Runnable runnable = null;

    private ImageView image;
    private float rotationDelta;
    private int delay;

    public ImageRotator(ImageView image, float rotationDelta, int delay)
    {
        this.image = image;
        this.rotationDelta = rotationDelta;
        this.delay = delay;
    }

    public void start() {
        if (this.handler != null) return;

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                float rotation = image.getRotation();
                // Rotation accumulates, e.g. delta 5 with delay 100 turns 50 degrees per second.
                image.setRotation(rotation + rotationDelta);

                handler.postDelayed(this, delay);
            }
        };

        runnable.run();
    }

    public void stop() {
        if (handler != null)
        {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }
}
