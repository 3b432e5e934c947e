/*
 * Base class for the result screens. A subclass passes its layout, toolbar and imprint navigation
 * ids. This class inflates the layout, shows the action id without its environment prefix as the
 * toolbar title, and outside production shows the environment name as the subtitle. The
 * activity-scoped MainViewModel is fetched in onCreate; it is the same instance the other screens
 * of the activity use, which is how the action id and status reach this screen. Subclasses call
 * super.onCreateView first, then use getUserActionStatus, bindContinueLink and askForAppRating on
 * the returned view.
 */
package de.quavibex.mywebid.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.NamedLink;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.quavibex.mywebid.AppPreferences;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.SingleClickListener;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

/**
 * A result screen of the action: toolbar with the action id, the state's message from the layout,
 * the imprint menu and, where the layout has a continue button, the continue link.
 */
public abstract class ActionResultFragment extends Fragment {
    /**
     * Null until onCreate. onCreateView relies on it, and the fragment lifecycle runs onCreate
     * first.
     */
    protected MainViewModel mainViewModel = null;
    /**
     * Created anew in each onCreateView, so it is only usable once the view exists, as in
     * onOptionsItemSelected.
     */
    protected NavHelper navHelper;

    private final int layoutId;
    private final int toolbarId;
    /**
     * Navigation action id used when the imprint menu item is chosen. Each subclass passes its own
     * id because the action starts from that screen.
     */
    private final int imprintActionId;

    protected ActionResultFragment(int layoutId, int toolbarId, int imprintActionId) {
        this.layoutId = layoutId;
        this.toolbarId = toolbarId;
        this.imprintActionId = imprintActionId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A provider bound to the activity returns the same ViewModel instance to every fragment
        // of that activity.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navHelper = new NavHelper(this);
        View view = inflater.inflate(layoutId, container, false);

        String rawActionId = mainViewModel.getRawActionId();
        Toolbar toolbar = view.findViewById(toolbarId);
        toolbar.setTitle(getString(R.string.toolbar_action_id, EWebIDEnv.removePrefixFromActionId(rawActionId)));
        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        // For example, a production id shows only the id; an id for any other environment also
        // gets that environment's name as the subtitle.
        if (env != EWebIDEnv.PRODUCTION) {
            toolbar.setSubtitle(env.getName());
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this call, onOptionsItemSelected would not receive the imprint item.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The last status polled or verified, else the one the action id was verified with; null
     * without either.
     */
    protected UserActionStatus getUserActionStatus() {
        if (mainViewModel.getLastUserActionStatus() != null) {
            return mainViewModel.getLastUserActionStatus();
        }
        if (mainViewModel.getLastVerifyActionIdInternalResult() != null && mainViewModel.getLastVerifyActionIdInternalResult().getUserAction() != null) {
            return mainViewModel.getLastVerifyActionIdInternalResult().getUserAction().getUserActionStatus();
        }
        return null;
    }

    /**
     * Tracks the screen with the link as its value and lets the button open the link, in an app
     * that takes it or else in a Custom Tab. Without a link the button does nothing.
     */
    protected void bindContinueLink(View button, ETrackingEvent showEvent, NamedLink link) {
        if (link == null) {
            return;
        }
        final String url = link.getLink().toString();
        // Runs on every view creation, so a configuration change that rebuilds the view tracks the
        // screen again.
        mainViewModel.fireTrackEvent(showEvent, url);

        button.setOnClickListener(new SingleClickListener(2000) {
            @Override
            public void performClick(View v) {
                FragmentActivity activity = getActivity();
                // A click can arrive after the fragment has been detached, when getActivity
                // returns null. In that case neither tracking nor opening happens.
                if (activity == null) {
                    return;
                }
                mainViewModel.fireTrackEvent(ETrackingEvent.SUCCESS_REDIRECT_EXECUTED, url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // A null result means no installed app handles ACTION_VIEW for this URI.
                // startActivity would then throw ActivityNotFoundException, so a Custom Tab opens
                // the link instead.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    new CustomTabsIntent.Builder().build().launchUrl(activity, uri);
                }
            }
        });
    }

    /**
     * After a successful identification the user is asked to rate the app, until rating or
     * declining it switched that off.
     */
    protected void askForAppRating() {
        // Uses getActivity without a null check, so this is meant to be called while the fragment
        // is attached, as onCreateView does.
        if (AppPreferences.getInstance(getActivity().getApplicationContext()).getAppRate()) {
            // Shown with the child fragment manager, so the dialog belongs to this fragment. Its
            // tag is the class's simple name.
            new AppRateFragment(mainViewModel.getServiceContainer().getAppRatingService())
                    .show(getChildFragmentManager(), AppRateFragment.class.getSimpleName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_imprint) {
            // The lambda supplies this screen's own imprint action id from the constructor.
            navHelper.navigateFromHere(() -> imprintActionId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
