/*
 * Base activity that, while resumed, keeps the window in immersive full screen and listens for
 * broadcasts whose actions come from getBroadcastActions, with FINISH always among them. The
 * receiver is registered in onResume and unregistered in onPause. Each received intent with an
 * action goes to performBroadcast, where a FINISH action unregisters the receiver and closes the
 * activity, and subclasses can override it for their own actions.
 */
package com.ralnevio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonBaseActivity extends AppCompatActivity {
    public static final String FINISH = "finishActivity";

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            if (intent.getAction() == null) return;
            performBroadcast(intent);
        }
    };

    public void performBroadcast(@NonNull Intent intent) {
        String action = intent.getAction();
        if (action == null || action.isEmpty()) return;
        switch (action) {
            case FINISH:
                // The receiver is dropped before finishing; the later onPause unregister then
                // throws, and that exception is swallowed there.
                unregisterReceiver(broadcastReceiver);
                finish();
                break;
        }
    }
    protected List<String> getBroadcastActions() {
        return new ArrayList<String>() {{
            add(FINISH);
        }};
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavBarAndStatusBar();
        IntentFilter intentFilter = new IntentFilter();
        // FINISH is added first, so a subclass override of getBroadcastActions that leaves it out
        // still lets the activity be closed by broadcast; the loop skips FINISH to avoid adding it
        // twice.
        intentFilter.addAction(FINISH);

        for ( String action: getBroadcastActions() ) {
            if (!action.equals(FINISH))
                intentFilter.addAction(action);
        }
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Android throws if the receiver is not registered, for example after a FINISH
            // broadcast already unregistered it, so the exception is ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e){}
    }

    protected void hideNavBarAndStatusBar() {
        final View rootView = getWindow().getDecorView();
        if (rootView == null) return;

        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The sticky immersive flag is ORed onto the flags just set, so the earlier flags are
            // kept; it is only applied on KitKat and later.
            rootView.setSystemUiVisibility(
                    rootView.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
