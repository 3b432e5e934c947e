/*
 * Shows only a progress image that a self-reposting runnable turns by a fixed step after each
 * fixed delay, until the view is destroyed.
 */
package de.quavibex.mywebid.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.quavibex.mywebid.R;

public class BlankFragment extends Fragment {
    private ImageView progressImage;
    /**
     * Reposts itself after every step, so it runs from onCreateView until onDestroyView removes
     * it.
     */
    private Runnable rotateImage;

    /**
     * Bound to the looper of the thread that creates the fragment, so each rotation step runs
     * there.
     */
    final private Handler handler = new Handler();
    public BlankFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        progressImage = view.findViewById(R.id.progressImage);

        rotateImage = new Runnable() {
            @Override
            public void run() {
                // Adds the step to the current angle without wrapping; with a step of 10 an image
                // at 350 degrees goes to 360, then 370.
                float rotation = progressImage.getRotation();

                TypedValue typedValue = new TypedValue();
                getResources().getValue(R.dimen.progress_rotation, typedValue, true);
                float step = typedValue.getFloat();

                progressImage.setRotation(rotation + step);
                handler.postDelayed(this, getResources().getInteger(R.integer.progress_delay));
            }
        };

        // The first step runs at once, and every later one comes from the delayed repost.
        rotateImage.run();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the callback ends the loop; without it the runnable would keep reposting and
        // touching the image after its view is gone.
        handler.removeCallbacks(rotateImage);
        super.onDestroyView();
    }
}
