/*
 * Shows the imprint layout with its own toolbar as the support action bar. It opts into the
 * options menu only so onPrepareOptionsMenu can empty it. No ViewModel or navigation helper is
 * used here.
 */
package de.quavibex.mywebid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import de.quavibex.mywebid.R;

/**
 * Shows the imprint. Up returns to the screen it was opened from.
 */
public class ImprintFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_imprint, container, false);

        // Makes this screen's toolbar the action bar in place of the one the previous screen set.
        Toolbar toolbar = view.findViewById(R.id.toolbarImprint);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The imprint item would lead to this screen again.
        menu.clear();
    }
}
