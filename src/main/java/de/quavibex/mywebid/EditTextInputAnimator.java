/*
 * Types text into an EditText one character per delay milliseconds, starting from empty, and calls
 * the optional completion once the full text is shown.
 */
package de.quavibex.mywebid;

import android.os.Handler;
import android.widget.EditText;

public class EditTextInputAnimator {
    public interface IAnimatonCompletion {
        void onAnimationCompleted();
    }

    private int index = 0;
    private Handler mHandler = null;
    private Runnable characterAdder = null;

    public EditTextInputAnimator(final String text, final EditText editText, final long delay, final IAnimatonCompletion completion) {
        index = 0;
        editText.setText("");

        mHandler = new Handler();
        this.characterAdder = new Runnable() {
            @Override
            public void run() {
                editText.setText(text.subSequence(0, index));
                // Index grows after the cursor is placed, so for "ab" the ticks show "", "a",
                // "ab"; then index 3 exceeds length 2 and completion fires.
                editText.setSelection(index++);

                if (index <= text.length()) {
                    mHandler.postDelayed(characterAdder, delay);
                }
                else
                {
                    if (completion != null) {
                        completion.onAnimationCompleted();
                    }
                }
            }
        };

        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, delay);
    }
}
