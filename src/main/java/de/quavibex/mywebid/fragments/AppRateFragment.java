/*
 * Shows a dialog asking the user to rate the app, with rate, cancel and later buttons. Rate opens
 * the URI from the rating service through an ACTION_VIEW intent; both rate and cancel set the
 * app-rate preference to false, and later changes nothing. The service comes from the constructor
 * or, after the no-argument constructor, from the activity's view model in onCreateDialog.
 */
package de.quavibex.mywebid.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import de.quavibex.mywebid.AppPreferences;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.services.IAppRatingService;

public class AppRateFragment extends DialogFragment {
    private IAppRatingService appRatingService = null;
    private Button mRateButton;

    public AppRateFragment(IAppRatingService appRatingService){
        this.appRatingService = appRatingService;
    }

    public AppRateFragment() {
        // Used when the framework recreates the dialog; the service then comes from the activity.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is null when the framework recreated the dialog through the no-argument
        // constructor, so it is fetched here before any button can need it.
        if (appRatingService == null) {
            appRatingService = new ViewModelProvider(requireActivity()).get(MainViewModel.class).getServiceContainer().getAppRatingService();
        }
        return new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.app_rate_title, getString(R.string.app_name)))
                .setMessage(R.string.app_rate_message)
                .setPositiveButton(R.string.app_rate_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is written only after startActivity returns; if no app
                        // handles the URI, startActivity throws and the preference stays as it
                        // was.
                        startActivity( new Intent(Intent.ACTION_VIEW,appRatingService.getRatingURI(getActivity().getApplicationContext())));
                        AppPreferences.getInstance(getActivity().getApplicationContext()).setAppRate(false); // never more show this message
                    }
                })
                .setNegativeButton(R.string.app_rate_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance(getActivity().getApplicationContext()).setAppRate(false); // never more show this message
                    }
                })
                .setNeutralButton(R.string.app_rate_later, new DialogInterface.OnClickListener() {
                    // Only closes the dialog and leaves the preference as it is.
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .create();
    }
}
