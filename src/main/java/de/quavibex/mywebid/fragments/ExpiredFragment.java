/*
 * Expired-action screen. Only the layout, toolbar and imprint ids differ; all behaviour comes from
 * ActionResultFragment.
 */
package de.quavibex.mywebid.fragments;

import de.quavibex.mywebid.R;

/**
 * Shown when the action has expired.
 */
public class ExpiredFragment extends ActionResultFragment {

    public ExpiredFragment() {
        super(R.layout.frag_expired, R.id.toolbarExpired, R.id.action_fragmentExpired_to_fragmentImprint);
    }
}
