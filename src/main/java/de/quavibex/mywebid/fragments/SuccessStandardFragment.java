/*
 * Builds the view through ActionResultFragment, tracks the success screen and asks for a rating
 * once.
 */
package de.quavibex.mywebid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.quavibex.mywebid.R;

/**
 * Shown after a successful identification without a continue link.
 */
public class SuccessStandardFragment extends ActionResultFragment {

    public SuccessStandardFragment() {
        super(R.layout.frag_success_standard, R.id.toolbarSuccessStandard, R.id.action_fragmentSuccessStandard_to_fragmentImprint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fired on every view creation with an empty second argument, unlike the rating request
        // below.
        mainViewModel.fireTrackEvent(ETrackingEvent.SHOW_SUCCESS_SCREEN, "");
        // Only on first creation; a restored fragment gets a non-null bundle.
        if (savedInstanceState == null) {
            askForAppRating();
        }
        return view;
    }
}
