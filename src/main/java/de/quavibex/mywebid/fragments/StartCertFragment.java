/*
 * Screen for a certificate still to be made. After the base view setup, it binds the ident
 * continue link from the current status to the continue button and tracks the certificate screen
 * with that link. The rating prompt appears only on first creation.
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
 * Shown when the certificate is still to be made; continues with the action's ident continue link.
 */
public class StartCertFragment extends ActionResultFragment {

    public StartCertFragment() {
        super(R.layout.frag_start_cert, R.id.toolbarStartCert, R.id.action_startCertFragment_to_fragmentImprint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        UserActionStatus status = getUserActionStatus();
        // Without a status, the button gets no listener and the screen event is not tracked.
        if (status != null) {
            bindContinueLink(view.findViewById(R.id.certContinueButton),
                    ETrackingEvent.SHOW_CERT_SCREEN_WITH_REDIRECT, status.getIdentPostProcessContinueLink());
        }
        // Skipped when the view is rebuilt from saved state, so a rotation does not ask for a
        // rating again.
        if (savedInstanceState == null) {
            askForAppRating();
        }
        return view;
    }
}
