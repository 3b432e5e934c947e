/*
 * Fallback screen shown after a failed precheck, with a button that leads to the verify-action-id
 * screen. onCreateView reads the raw action id from the shared view model. The id, without its
 * prefix, goes into the toolbar title, and the environment name goes into the subtitle unless it
 * is production. The fragment registers as back listener under the key
 * "PrecheckFailedFallbackFragment" and removes it in onDestroyView. System back and the toolbar
 * home item share one rule: ask with a yes/no dialog when shouldShowBackNavigationDialog is set,
 * otherwise navigate up.
 */
package de.quavibex.mywebid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.SingleClickListener;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

public class PrecheckFailedFallbackFragment
        extends Fragment
        implements ISystemBackButtonPressedListener {

    private Toolbar toolbar;
    private Button videoIdentButton;
    private AlertDialog backNavigationDialog = null;
    private NavHelper navHelper;
    private MainViewModel mainViewModel = null;
    /**
     * Starts false. While it is false, back and home navigate up without a dialog.
     */
    private boolean shouldShowBackNavigationDialog = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_precheck_failed_fallback, container, false);

        navHelper = new NavHelper(this);

        // Read but not cleared here, unlike in PrecheckFailedFragment.
        String rawActionId = this.mainViewModel.getRawActionId();
        // The stripped id is used only for display; the raw id is still needed below to find the
        // environment.
        String actionId = EWebIDEnv.removePrefixFromActionId(rawActionId);

        toolbar = rootView.findViewById(R.id.toolbarPrecheckFailed);
        toolbar.setTitle(this.getString(R.string.toolbar_action_id, actionId));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        ((MainActivity) this.getActivity()).addSystemBackButtonPressedListener(
                "PrecheckFailedFallbackFragment", this);

        EWebIDEnv env= EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        // Environments other than PRODUCTION are shown as the toolbar subtitle.
        if(env != EWebIDEnv.PRODUCTION){
            toolbar.setSubtitle(env.getName());
        }

        videoIdentButton = rootView.findViewById(R.id.videoIdentButton);
        // The click is handled in performClick, overridden from SingleClickListener, which is
        // constructed with 2000.
        videoIdentButton.setOnClickListener(new SingleClickListener(2000) {
            @Override
            public void performClick(View v) {
                navHelper.navigateFromHere(() -> R.id.action_precheckFailedFallbackFragment_to_fragmentVerifyActionId);
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow follows the same rule as onBackPressed.
        if (id == android.R.id.home) {
            if (shouldShowBackNavigationDialog) {
                showBackNavigationDialog();
            } else {
                navHelper.navigateUp();
            }
            return true;
        } else if (id == R.id.menu_imprint) {
            navigateFromHere(R.id.action_precheckFailedFragment_to_fragmentImprint);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Navigates directly through NavHostFragment. Unlike NavHelper.navigateFromHere, it does not
     * check for an activity and ignores only IllegalArgumentException and IllegalStateException.
     */
    private void navigateFromHere(int actionId) {
        try {
            NavHostFragment
                    .findNavController(this)
                    .navigate(actionId);
        } catch (IllegalArgumentException | IllegalStateException ignored) {
        }
    }

    private void showBackNavigationDialog() {
        // Yes navigates up, and No only closes the dialog. The dialog is kept in
        // backNavigationDialog.
        this.backNavigationDialog = new OurAlertDialogBuilder(this.getActivity(), R.style.AlertDialogTheme)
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

    @Override
    public void onDestroyView() {
        // The cast result is null-checked because the fragment may already be detached.
        MainActivity activity = ((MainActivity)this.getActivity());
        if(activity != null) {
            activity.removeSystemBackButtonPressedListener("PrecheckFailedFallbackFragment");
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Both branches return true, so the back press is always reported as handled.
        if (shouldShowBackNavigationDialog) {
            showBackNavigationDialog();
        } else {
            navHelper.navigateUp();
        }
        return true;
    }
}
