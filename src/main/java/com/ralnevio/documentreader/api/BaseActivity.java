/*
 * Adds two broadcast actions to those the common base activity listens for and sends them to two
 * abstract hooks that each subclass implements.
 */
package com.ralnevio.documentreader.api;

import android.content.Intent;

import com.ralnevio.common.CommonBaseActivity;
import com.ralnevio.common.http.RequestResponseData;

import java.util.ArrayList;

public abstract class BaseActivity extends CommonBaseActivity {
    public static final String CUSTOMIZATION = "customizeActivity";

    @Override
    public ArrayList<String> getBroadcastActions() {
        // Copies the parent's list before adding to it, so the list that super returned stays
        // unchanged.
        ArrayList<String> items = new ArrayList<>(super.getBroadcastActions());
        items.add(CUSTOMIZATION);
        items.add("UDT_Intent");
        return items;
    }

    @Override
    public void performBroadcast(final Intent intent) {
        super.performBroadcast(intent);
        if (intent == null)
            return;

        // Actions other than these two are left to the parent's handling above.
        switch (intent.getAction()) {
            case CUSTOMIZATION:
                performCustomization();
                break;
            case "UDT_Intent":
                // The extras are read on the calling thread. Each broadcast then starts a new
                // thread for the request, so performRequestFromCore runs off the UI thread and
                // must not touch views directly.
                final RequestResponseData responseData = (RequestResponseData) intent.getSerializableExtra("UDT_ExtraParam");
                final boolean isSync = intent.getBooleanExtra("UDT_ExtraParam_Sync", false);
                final String hash = intent.getStringExtra("UDT_ExtraParam_Hash");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        performRequestFromCore(responseData, isSync, hash);
                    }
                }).start();
                break;
        }
    }

    public abstract void performCustomization();
    public abstract void performRequestFromCore(RequestResponseData responseData, boolean isSync, String hash);
}
