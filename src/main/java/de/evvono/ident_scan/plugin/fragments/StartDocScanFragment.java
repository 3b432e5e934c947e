/*
 * Shows the start screen of the document scan step. onCreate locks the host activity to portrait.
 * onCreateView inflates the layout, wires a start button that swaps DocScanFragment into the
 * identscan_container through Navigate.to, and wires a restyled floating cancel button that
 * reports a user abort to the host activity. When StoreServices runs in its UITEST configuration,
 * an information dialog is shown each time the view is built. The cancel path casts the activity
 * to IIdentScanFinish, so the hosting activity has to implement that interface.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.app.AlertDialog;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.ident_scan.plugin.EStoreServicesConfiguration;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ident_scan.plugin.StoreServices;
import de.evvono.ui_kit_components.Navigate;

/**
 * A simple {@link Fragment} subclass.
 */
public class StartDocScanFragment  extends Fragment {

    /**
     * Tag string for this screen; other screens pass their own TAG constant together with their
     * class to Navigate.to.
     */
    public final static String TAG = "startDocScan";

    /**
     * Kept as a field because discreetCancelButtonWhiteBackground styles it after onCreateView has
     * looked it up.
     */
    private FloatingActionButton cancelButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the layout is only ever inflated in portrait.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_start_doc_scan, container, false);

        // Checked on every view creation, so returning to this screen shows the UITEST dialog
        // again.
        if (StoreServices.getStoreConfiguration() == EStoreServicesConfiguration.UITEST) {
            showDialog("StoreServices configured for ui test !!");
        }

        Button startScanButton = view.findViewById(R.id.buttonStartScan);
        startScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever occupies identscan_container with a DocScanFragment registered
                // under its own tag.
                Navigate.to(getActivity(), DocScanFragment.class, DocScanFragment.TAG, R.id.identscan_container);
            }
        });

        cancelButton = view.findViewById(R.id.actionButtonStartScan);
        // cancelButtonListener is a field initializer, so it is already set by the time any
        // lifecycle callback runs.
        cancelButton.setOnClickListener(cancelButtonListener);

        this.discreetCancelButtonWhiteBackground();
        return view;
    }

    private void discreetCancelButtonWhiteBackground() {
        // White fill with a primary-coloured icon; the null outline provider leaves the button
        // without an outline, so it casts no elevation shadow.
        this.cancelButton.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
        this.cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        this.cancelButton.setOutlineProvider(null);
    }

    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Passes the screen name as info and sets askUserConfirm, leaving the abort decision
            // to the activity.
            finishByUser("StartDocScan", true);
        }
    };

    /**
     * Convenience method for informing the activity that ident process is finished by the user
     */
    private void finishByUser(String info, boolean askUserConfirm) {
        FragmentActivity activity = this.getActivity();
        // A click that arrives after the fragment is detached has no activity to notify and is
        // dropped.
        if (activity != null) {
            ((IIdentScanFinish) activity).finishByUser(info, askUserConfirm);
        }
    }

    private void showDialog(String message) {
        // The positive button gets no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.start_scan_info_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.start_scan_info_dialog_ok_button, null)
                .show();
    }

}
