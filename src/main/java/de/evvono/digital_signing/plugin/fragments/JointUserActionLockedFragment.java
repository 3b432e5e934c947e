/*
 * Shows a portrait-only screen telling the user that a joint user action is locked. The toolbar
 * title is singular or plural depending on how many saved unsigned PDFs the activity-scoped view
 * model holds. A continue button reports the QES_POSSIBLE step to CurrentStepHandler. The Android
 * lifecycle runs onCreate before onCreateView, which matters here because onCreateView reads the
 * view model that onCreate fetches.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.R;

/**
 * This fragment informs the user that a joint user action is locked.
 */
public class JointUserActionLockedFragment extends Fragment {
    public static final String TAG = "user action locket";

    private DigitalSigningViewModel mainViewModel = null;
    private MaterialButton continueButton;
    private Toolbar toolbar;

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads its arguments.
     */
    public static JointUserActionLockedFragment newInstance() {
        JointUserActionLockedFragment fragment = new JointUserActionLockedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the activity gives every fragment of that activity the same
        // instance, so this screen sees the document list that LoadUSDocumentsFragment stored.
        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);

        // Locks the activity to portrait while this fragment exists.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_joint_user_action_locked, container, false);

        continueButton = view.findViewById(R.id.jointUserActionLockedButton);
        continueButton.setOnClickListener(this::continueButtonClicked);

        toolbar = view.findViewById(R.id.toolbarJointUserActionLocked);
        // A null navigation icon leaves the toolbar without a back arrow, so the continue button
        // is the only way forward.
        toolbar.setNavigationIcon(null);

        // Only exactly one saved document picks the singular title. Any other count, including
        // zero, falls to the plural title, so 0 or 3 documents both show the plural wording.
        if (mainViewModel.getSavedUnsignedPdfDocumentList().size() == 1) {
            //1 document handling
            toolbar.setTitle(R.string.joint_user_action_locked_title);
        } else {
            //multiple document handling
            toolbar.setTitle(R.string.joint_user_action_locked_title_plural);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hands control to CurrentStepHandler with QES_POSSIBLE, and passes the text as the
     * description of where the step came from.
     */
    public void continueButtonClicked(View view) {
        //user pressed continue to revisit unsigned documents fragment
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.QES_POSSIBLE, "revisited the unsigned documents fragment");
    }
}
