/*
 * Declined-result screen. The base class sets up the toolbar and menu, then the rejected screen is
 * tracked with an empty value, unlike the link screens that pass their URL. The event fires on
 * every view creation, including after a configuration change.
 */
package de.quavibex.mywebid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.quavibex.mywebid.R;

/**
 * Shown when the identification was declined.
 */
public class DeclineFragment extends ActionResultFragment {

    public DeclineFragment() {
        super(R.layout.frag_decline, R.id.toolbarDecline, R.id.action_fragmentDecline_to_fragmentImprint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mainViewModel.fireTrackEvent(ETrackingEvent.SHOW_REJECTED_SCREEN, "");
        return view;
    }
}
