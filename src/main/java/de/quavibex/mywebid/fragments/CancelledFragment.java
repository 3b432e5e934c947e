/*
 * Shows the screen for a cancelled user action, with the action id in the toolbar and a
 * non-production environment as subtitle, and afterwards clears the stored id in the view model.
 * Back presses and the home button call navigateUp, or a confirmation dialog when
 * shouldShowBackNavigationDialog is true; that flag starts false and nothing in this class sets
 * it. The imprint menu item navigates to the imprint screen, and the fragment stays registered as
 * back-press listener while its view exists.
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
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

public class CancelledFragment extends Fragment implements ISystemBackButtonPressedListener {

    private Button cancelledButton;
    private androidx.appcompat.widget.Toolbar toolbar;
    private AlertDialog backNavigationDialog = null;
    private MainViewModel mainViewModel = null;
    private NavHelper navHelper;

    private boolean shouldShowBackNavigationDialog = false;

    /**
     * The action id shown, kept for views created again, since the view model's is cleared.
     */
    private String rawActionId = null;

    public CancelledFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        navHelper = new NavHelper(this);
        View view = inflater.inflate(R.layout.frag_cancelled, container, false);

        // Read here, once, because the stored id is cleared further down in this method, after the
        // title and environment have used it.
        if (rawActionId == null) rawActionId = this.mainViewModel.getRawActionId();
        // An id carrying an environment prefix is shown without it; the raw id still decides the
        // subtitle below.
        String actionId = EWebIDEnv.removePrefixFromActionId(rawActionId);

        // Set toolbar and options
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(
                getString(R.string.toolbar_action_id, actionId));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).addSystemBackButtonPressedListener("CancelledFragment", this);

        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        if(env != EWebIDEnv.PRODUCTION) {
            toolbar.setSubtitle(env.getName());
        }

        // clear the stored action id
        if (mainViewModel != null) mainViewModel.setRawActionId("");


        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if ( id == android.R.id.home ) {
            if (shouldShowBackNavigationDialog) {
                showBackNavigationDialog();
            } else {
                navigateUp();
            }
            return true;
        }

        if (id == R.id.menu_imprint) {
            navHelper.navigateFromHere( () -> R.id.action_fragmentCancelled_to_fragmentImprint);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showBackNavigationDialog() {
        // Unlike the status screen, this dialog can be cancelled and closed by touching outside
        // it, and its no button does nothing.
        backNavigationDialog = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.verify_action_id_back_navigation_title)
                .setMessage(R.string.verify_action_id_back_navigation_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateUp();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                })
                .show();
    }

    private void navigateUp() {
        // An exception from finding the controller or navigating is ignored, so the press then has
        // no effect.
        try {
            NavHostFragment.findNavController(this).navigateUp();
        } catch (IllegalArgumentException | IllegalStateException ignored) {  }
    }


    @Override
    public void onDestroyView() {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Uses the same key that onCreateView registered with.
            mainActivity.removeSystemBackButtonPressedListener("CancelledFragment");
        }

        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        if (shouldShowBackNavigationDialog) {
            showBackNavigationDialog();
        } else {
            navigateUp();
        }
        // Always returns true, reporting the press as handled whichever path was taken.
        return true;
    }
}
