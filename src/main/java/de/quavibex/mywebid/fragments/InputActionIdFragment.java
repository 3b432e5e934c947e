/*
 * Collects an action id and checks its format with EWebIDEnv.isValidActionId. A valid id is stored
 * in the activity-scoped MainViewModel before navigating to the verify screen, which reads it from
 * there. The field is prefilled from the ViewModel, so coming back shows the last id. In onResume,
 * an id that came with the activity's intent data is taken from the ViewModel and goes straight to
 * verification. The data is cleared first so this happens only once.
 */
package de.quavibex.mywebid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

/**
 * Start screen: the user types an action id, optionally with its environment prefix, and a valid
 * one is verified on the next screen. An id opened by a link is verified right away.
 */
public class InputActionIdFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until onCreate, which fetches the instance shared with the other screens of the
     * activity.
     */
    private MainViewModel mainViewModel = null;
    /**
     * The layout shows the format error message; actionIdInput is the text field inside it.
     */
    private TextInputLayout actionIdLayout;
    private EditText actionIdInput;
    private NavHelper navHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navHelper = new NavHelper(this);
        View view = inflater.inflate(R.layout.frag_input_action_id, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbarInputActionId);
        toolbar.setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        actionIdLayout = view.findViewById(R.id.inputActionIdLayout);
        actionIdInput = view.findViewById(R.id.inputActionId);
        // Also restores the last id when returning from a later screen.
        actionIdInput.setText(mainViewModel.getRawActionId());

        Button button = view.findViewById(R.id.buttonVerifyActionId);
        button.setOnClickListener(this);

        // A message left by the video call screens, e.g. the next opening of the call centre.
        String infoMessage = mainViewModel.getLocalizedVideoCallInfoMessage();
        // A null or empty message leaves the view as the layout defines it.
        if (infoMessage != null && !infoMessage.isEmpty()) {
            TextView infoView = view.findViewById(R.id.videoCallInfoMessage);
            infoView.setText(infoMessage);
            infoView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity has stored the id of an opened link already. The link is followed once, so
        // returning to this screen later stays here.
        Intent intent = getActivity().getIntent();
        // The data is cleared before the id is checked, so an invalid id from a link is dropped
        // and not tried again on the next resume.
        if (intent.getData() != null) {
            intent.setData(null);
            String rawActionId = mainViewModel.getRawActionId();
            // An invalid id neither fills the field nor navigates, so the user stays on this
            // screen.
            if (EWebIDEnv.isValidActionId(rawActionId)) {
                actionIdInput.setText(rawActionId);
                navHelper.navigateFromHere(() -> R.id.action_fragmentInputActionId_to_fragmentVerifyActionId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Trimming lets an id pasted with surrounding spaces pass the check.
        String rawActionId = actionIdInput.getText().toString().trim();

        if (!EWebIDEnv.isValidActionId(rawActionId)) {
            // Nothing is stored on error, so the ViewModel keeps any earlier id.
            actionIdLayout.setError(getString(R.string.input_action_id_invalid));
            return;
        }

        // Clears an earlier error, so corrected input removes the message.
        actionIdLayout.setError(null);
        // Must come before navigating, because the verify screen reads the id from the ViewModel.
        mainViewModel.setRawActionId(rawActionId);
        navHelper.navigateFromHere(() -> R.id.action_fragmentInputActionId_to_fragmentVerifyActionId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_imprint) {
            navHelper.navigateFromHere(() -> R.id.action_fragmentInputActionId_to_fragmentImprint);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
