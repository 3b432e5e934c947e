/*
 * Error screen shown after a failed precheck. The toolbar title shows the action id without its
 * prefix, and the subtitle shows the environment name unless it is production. The raw action id
 * is read once into a field, then the view model's copy is overwritten, so the field and the saved
 * instance state are the only sources for later views. As in the fallback screen, system back and
 * the toolbar home item either show a yes/no dialog or navigate up, and the back listener is added
 * and removed under fragmentKey.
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
import androidx.navigation.fragment.NavHostFragment;

import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

public class PrecheckFailedFragment
        extends Fragment
        implements ISystemBackButtonPressedListener {

    private Toolbar toolbar;
    private NavHelper navHelper;
    private AlertDialog backNavigationDialog = null;
    private MainViewModel mainViewModel = null;
    private boolean shouldShowBackNavigationDialog = false;
    /**
     * The action id shown, kept for views created again, since the view model's is cleared.
     */
    private String rawActionId = null;


    /**
     * The same key registers the listener in onCreateView and removes it in onDestroyView.
     */
    private static final String fragmentKey = "PrecheckFailedFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        // Created in onCreate, not per view, so one NavHelper serves every view this fragment
        // creates.
        navHelper = new NavHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_precheck_failed, container, false);

        // Example: on first display the field is null and there is no saved state, so the id comes
        // from the view model. For a view created again in the same instance the field is kept. A
        // new instance restored after state loss reads the id from the saved bundle instead.
        if (rawActionId == null) {
            // The key "rawActionId" must match the one written in onSaveInstanceState.
            rawActionId = savedInstanceState != null ? savedInstanceState.getString("rawActionId") : this.mainViewModel.getRawActionId();
        }
        String actionId = EWebIDEnv.removePrefixFromActionId(rawActionId);

        toolbar = rootView.findViewById(R.id.toolbarPrecheckFailed);
        toolbar.setTitle(getString(R.string.toolbar_action_id, actionId));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        ((MainActivity) this.getActivity()).addSystemBackButtonPressedListener(fragmentKey, this);

        // rawActionId was read before the view model value is cleared below, so the title and
        // subtitle still show it, also in a view created again.
        EWebIDEnv env= EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        if(env != EWebIDEnv.PRODUCTION){
            toolbar.setSubtitle(env.getName());
        }
        if(this.mainViewModel != null){
            // Clear the action id that led to this error once it has been shown.
            this.mainViewModel.setRawActionId("");
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (shouldShowBackNavigationDialog) {
                showBackNavigationDialog();
            } else {
                navHelper.navigateUp();
            }
            return true;
        } else if (id == R.id.menu_imprint) {
            // The imprint action goes through the local navigateFromHere, which ignores the same
            // navigation exceptions as NavHelper but does not check for an activity.
            navigateFromHere(R.id.action_precheckFailedFragment_to_fragmentImprint);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void navigateFromHere(int actionId) {
        try {
            NavHostFragment
                    .findNavController(this)
                    .navigate(actionId);
        } catch (IllegalArgumentException | IllegalStateException ignored) {
        }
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

    private void showBackNavigationDialog() {
        // Yes navigates up, and No only closes the dialog.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the view model's copy has already been overwritten; a restored instance
        // with a null field gets the id back from here.
        outState.putString("rawActionId", rawActionId);
    }

    @Override
    public void onDestroyView() {
        MainActivity activity = ((MainActivity)this.getActivity());
        // The activity may be null if the fragment is already detached.
        if(activity != null) {
            activity.removeSystemBackButtonPressedListener(fragmentKey);
        }
        super.onDestroyView();
    }
}
