/*
 * Signing-success screen. After the base view setup, it binds the QES continue link from the
 * current status to the continue button and tracks the redirect screen with that link. The rating
 * prompt runs only on first creation, not when the view is rebuilt from saved state.
 */
package de.quavibex.mywebid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.quavibex.mywebid.R;

/**
 * Shown when the documents were signed; continues with the action's QES continue link.
 */
public class SigRedirectFragment extends ActionResultFragment {

    public SigRedirectFragment() {
        super(R.layout.frag_sig_redirect, R.id.toolbarSigRedirect, R.id.action_fragmentSigRedirect_to_fragmentImprint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        UserActionStatus status = getUserActionStatus();
        // Without a status, the button gets no listener and no screen event is tracked.
        if (status != null) {
            bindContinueLink(view.findViewById(R.id.sigRedirectContinueButton),
                    ETrackingEvent.SHOW_DOCUMENT_SIGNING_SUCCESS_SCREEN_WITH_REDIRECT, status.getQesPostProcessContinueLink());
        }
        // savedInstanceState is non-null after recreation, such as a rotation, so the rating is
        // not asked a second time.
        if (savedInstanceState == null) {
            askForAppRating();
        }
        return view;
    }
}
