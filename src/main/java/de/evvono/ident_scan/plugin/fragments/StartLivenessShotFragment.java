/*
 * Shows the start screen of the liveness step. onCreate locks the activity to portrait and fetches
 * the activity-scoped IdentScanViewModel. onCreateView wires a button that moves to
 * LivenessFragment in the identscan_container and a restyled cancel button. The cancel button asks
 * the hosting activity, cast to IIdentScanFinish, to end the ident process on the user's behalf.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ui_kit_components.Navigate;

public class StartLivenessShotFragment extends Fragment {

    /**
     * Screen tag used when other screens navigate here.
     */
    public final static String TAG = "takeLiveness";

    private IdentScanViewModel mainViewModel = null;
    FloatingActionButton cancelButton = null;
    Button takeShotButton = null;
    private String currentPhotoPath;

    private static final int REQUEST_TAKE_PHOTO = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than the fragment, so every screen of the flow gets the
        // same view model instance.
        this.mainViewModel = ViewModelProviders.of(getActivity()).get(IdentScanViewModel.class);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_take_liveness_shot, container, false);

        takeShotButton = view.findViewById(R.id.takeShotButton);
        takeShotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button always opens the in-app liveness camera; this screen has no
                // system-camera path.
                startOwnCamera();
            }
        });

        cancelButton = view.findViewById(R.id.actionButtonTakeShot);
        cancelButton.setOnClickListener(cancelButtonListener);

        this.discreetCancelButtonWhiteBackground();
        return view;
    }

    private void discreetCancelButtonWhiteBackground() {
        // Same styling as the other start screens: white fill, primary-coloured icon and no
        // outline shadow.
        this.cancelButton.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
        this.cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        this.cancelButton.setOutlineProvider(null);
    }

    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The info string names this screen so the activity can tell which step was aborted.
            finishByUser("TakeLivenessShot", true);
        }
    };

    private void startOwnCamera() {
        // Swaps LivenessFragment into identscan_container under its own tag.
        Navigate.to(getActivity(), LivenessFragment.class, LivenessFragment.TAG, R.id.identscan_container);
    }

    /**
     * Convenience method for informing the activity that ident process is finished by the user
     */
    private void finishByUser(String info, boolean askUserConfirm) {
        FragmentActivity activity = this.getActivity();
        // Skips the notification when the fragment has already been detached from its activity.
        if (activity != null) {
            ((IIdentScanFinish) activity).finishByUser(info, askUserConfirm);
        }
    }

}
