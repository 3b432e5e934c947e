/*
 * Builds the view through ActionResultFragment, binds the button to the status's continue link
 * together with its tracking event, and asks for a rating once.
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
 * Shown after a successful identification with a continue link, which the button opens.
 */
public class SuccessCustomizedFragment extends ActionResultFragment {

    public SuccessCustomizedFragment() {
        super(R.layout.frag_success_customized, R.id.toolbarSuccessCustomized, R.id.action_fragmentSuccessCustomized_to_fragmentImprint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        UserActionStatus status = getUserActionStatus();
        // Without a user action status the button keeps its layout state and no link is bound.
        if (status != null) {
            bindContinueLink(view.findViewById(R.id.successContinueButton),
                    ETrackingEvent.SHOW_SUCCESS_SCREEN_WITH_REDIRECT, status.getIdentPostProcessContinueLink());
        }
        // A null bundle marks the first creation, so a recreated view, as after a rotation, does
        // not ask again.
        if (savedInstanceState == null) {
            askForAppRating();
        }
        return view;
    }
}
