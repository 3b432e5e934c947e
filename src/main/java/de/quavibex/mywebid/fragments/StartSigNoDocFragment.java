/*
 * Shows the screen reached when signing reports a missing contract document. On view creation it
 * titles the toolbar with the action id without its prefix, names any non-production environment
 * in the subtitle, registers with MainActivity as a system back listener, and sends a tracking
 * event for this screen. The retry button moves on to the action status screen and the menu opens
 * the imprint. Both back paths ask for confirmation before navigating up. onDestroyView
 * unregisters the listener and dismisses any open back dialog.
 */
package de.quavibex.mywebid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.SingleClickListener;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

public class StartSigNoDocFragment extends Fragment implements ISystemBackButtonPressedListener {
    private MaterialButton retryButton;
    private Toolbar toolbar;
    private AlertDialog backNavigationDialog = null;
    private MainViewModel mainViewModel = null;
    private NavHelper navHelper;

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity-scoped, so it holds the same action id and state as the signing screen that
        // navigated here.
        mainViewModel = new ViewModelProvider( getActivity() ).get( MainViewModel.class );
    }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
       navHelper = new NavHelper(this);
       final View layout = inflater.inflate(R.layout.frag_start_sig_no_doc, container, false);
       String actionId = mainViewModel.getRawActionId();
       // The title drops the environment prefix from the action id; the raw id is still used below
       // to derive the environment.
       String toolbarActionId = EWebIDEnv.removePrefixFromActionId(actionId);
       retryButton = layout.findViewById(R.id.sigNoDocRetryButton);
       toolbar = layout.findViewById(R.id.toolbarSigNoDoc);
       toolbar.setTitle(getString(R.string.toolbar_action_id, toolbarActionId));
       ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

       setHasOptionsMenu(true);

       ((MainActivity) getActivity()).addSystemBackButtonPressedListener(StartSigNoDocFragment.class.getSimpleName(), this);

       // Only environments other than PRODUCTION are named in the subtitle.
       EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(actionId);
       if (env != EWebIDEnv.PRODUCTION) {
           toolbar.setSubtitle(env.getName());
       }

       if( mainViewModel !=null)
       {
           // The event is sent with an empty value because this screen has no link to report.
           mainViewModel.fireTrackEvent(ETrackingEvent.SHOW_CONTRACT_DOC_MISSING_SCREEN,  "");
       }

       // Retry goes forward to the action status screen rather than back to signing.
       retryButton.setOnClickListener(new SingleClickListener(2000) {
           @Override
           public void performClick(View v) {
               navHelper.navigateFromHere(() -> R.id.action_fragmentStartSigNoDoc_to_fragmentActionStatus);
           }
       });
       return layout;
   }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_imprint:
                navHelper.navigateFromHere(() -> R.id.action_fragmentStartSigNoDoc_to_fragmentImprint);
                return true;
            // The up arrow asks for confirmation, the same as system back.
            case android.R.id.home:
                showBackNavigationDialog();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * "Yes" navigates up; the empty "No" handler just lets the button close the dialog.
     */
    private void showBackNavigationDialog() {
        backNavigationDialog = new OurAlertDialogBuilder( getActivity() , R.style.AlertDialogTheme  )
                .setTitle(R.string.verify_action_id_back_navigation_title)
                .setMessage(R.string.verify_action_id_back_navigation_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navHelper.navigateUp();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {

                })
                .show();
    }

    public void onDestroyView() {

        MainActivity activity = (MainActivity) getActivity();
        // Uses the same class-name key as the registration in onCreateView.
        if (activity != null) activity.removeSystemBackButtonPressedListener(StartSigNoDocFragment.class.getSimpleName());
        // The back dialog belongs to this view's window.
        if (backNavigationDialog != null) backNavigationDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // System back shows the same confirmation dialog as the up arrow.
        showBackNavigationDialog();
        return true;
    }
}
