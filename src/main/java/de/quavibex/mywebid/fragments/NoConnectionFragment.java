/*
 * Screen shown when there is no connection; it consumes system back presses. onCreateView
 * registers the fragment as back listener and hands navigateOnNetworkAvailable to an
 * OurConnectivityManager built on the system ConnectivityManager. When that callback runs, the
 * screen navigates up to the previous destination. onDestroyView unregisters the network callbacks
 * and removes the back listener under the same key that was used to add it.
 */
package de.quavibex.mywebid.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.OurConnectivityManager;
import de.quavibex.mywebid.R;

public class NoConnectionFragment extends Fragment implements View.OnClickListener, ISystemBackButtonPressedListener {
    private OurConnectivityManager ourConnectivityManager;
    private Button noConnectionRetryButton;
    private NavHelper navHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navHelper = new NavHelper(this);
        View rootView = inflater.inflate(R.layout.frag_no_connection, container, false);
        ((MainActivity) this.getActivity()).addSystemBackButtonPressedListener("NoConnectionFragment", this);

        // Constructed with null as second argument and the method reference as the callback it
        // uses to leave this screen.
        ourConnectivityManager = new OurConnectivityManager(
                (ConnectivityManager)this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE),
                null, this::navigateOnNetworkAvailable);
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    private void navigateOnNetworkAvailable(){
        // Navigate back to calling fragment.
        this.navHelper.navigateUp();
    }

    @Override
    public void onDestroyView(){
        // The manager is only set once onCreateView has run. Unregistering here stops its
        // callbacks from navigating after the view is gone.
        if(this.ourConnectivityManager != null) {
            this.ourConnectivityManager.unregisterNetworkCallbacks();
        }
        // The back listener registered in onCreateView goes with the view.
        MainActivity mainActivity = (MainActivity) getActivity();
        // The activity may be null if the fragment is already detached.
        if (mainActivity != null) {
            mainActivity.removeSystemBackButtonPressedListener("NoConnectionFragment");
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Consume the back press; the screen stays until the network is available.
        return true;
    }
}
