/*
 * Guides the user through the Bluetooth LE prerequisites, with each button starting a system
 * request through the host activity or PermissionsHelper. The host calls updateUI when results
 * return, so only the buttons for prerequisites still missing stay visible. onStart stretches the
 * dialog over the whole screen, and onResume hides the system bars. onAttach and onDetach keep the
 * host as a dismiss listener only while the fragment is attached, and onDismiss passes the event
 * on to it.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ralnevio.documentreader.api.utils.PermissionsHelper;

/**
 * Full-screen dialog with one button per unmet BLE prerequisite. The host must be a
 * BTDeviceActivity, because the clicks and updateUI cast the activity to it.
 */
public class BTDeviceHelpFragment extends DialogFragment {

    /**
     * Holds the host only while the fragment is attached, and only if the host implements the
     * listener.
     */
    private DialogInterface.OnDismissListener callback;

    private Button enableBtBtn;
    private Button permissionBtn;
    private Button enableLocationBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_bt_device_fragment, container);

        enableBtBtn = v.findViewById(R.id.enableBtBtn);
        enableBtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity act = getActivity();
                // getActivity is null once the fragment is detached, and a click is then ignored.
                if (act != null)
                    ((BTDeviceActivity) act).requestEnableBle();
            }
        });

        permissionBtn = v.findViewById(R.id.permissionBtn);
        permissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity act = getActivity();
                if (act != null)
                    PermissionsHelper.requestLocationPermission(act);
            }
        });

        enableLocationBtn = v.findViewById(R.id.enableLocationBtn);
        enableLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity act = getActivity();
                if (act != null)
                    ((BTDeviceActivity) act).requestEnableLocationService();
            }
        });

        // Runs only after all three buttons are assigned, because updateUI uses them.
        updateUI();

        ImageButton skipBtn = v.findViewById(R.id.skipHelpBtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss below, which passes the event on to the host.
                dismiss();
            }
        });

        TextView enableText = v.findViewById(R.id.bleEnableTxt);
        // Each of the three instruction texts gets a bullet on its first character.
        showBullet(enableText);

        TextView phone = v.findViewById(R.id.torchOnPhoneTxt);
        showBullet(phone);

        TextView torch = v.findViewById(R.id.torchOnTxt);
        showBullet(torch);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;
        Window window = dialog.getWindow();
        // The layout is set in onStart, when the dialog's window exists, so the dialog fills the
        // screen.
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getView();

        if (v == null) return;

        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // to lay-out going under navbar iff hidden
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        v.setSystemUiVisibility(uiOptions);
        // IMMERSIVE_STICKY exists only from API 19, so it is added only there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            v.setSystemUiVisibility(v.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity act = getActivity();
        // Only a host that implements the listener receives dismiss events.
        if (act instanceof DialogInterface.OnDismissListener)
            callback = (DialogInterface.OnDismissListener) act;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment no longer reaches its old activity.
        callback = null;
    }

    protected void showBullet(TextView tv) {
        // The bullet spans characters 0 to 1, so the TextView text must be non-empty, or setSpan
        // throws.
        BulletSpanWithRadius bullet = new BulletSpanWithRadius(10, 20, getContext().getResources().getColor(R.color.reg_purple));
        SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText());
        builder.setSpan(bullet, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null)
            callback.onDismiss(dialog);
    }

    public void updateUI() {
        // Returns early when the fragment is not attached, because the host is cast to
        // BTDeviceActivity below.
        if (getActivity() == null) return;

        enableBtBtn.setVisibility(((BTDeviceActivity) getActivity()).isBleEnabled() ?
                View.GONE : View.VISIBLE);
        enableLocationBtn.setVisibility(((BTDeviceActivity) getActivity()).isLocationServiceEnabled() ?
                View.GONE : View.VISIBLE);
        // Unlike the two buttons above, this one keys on a missing grant: it is shown when the
        // permission is not granted.
        permissionBtn.setVisibility(!PermissionsHelper.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ?
                View.VISIBLE : View.GONE);
    }

}
