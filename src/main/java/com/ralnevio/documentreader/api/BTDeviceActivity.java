/*
 * Base activity that gets a Bluetooth LE device connected. It checks that Bluetooth is on, that
 * location services are on and that fine-location permission is granted, then either connects
 * through bleManager or shows BTDeviceHelpFragment so the user can fix what is missing. The
 * fragment's buttons start the system requests, and the answers come back in onActivityResult and
 * onRequestPermissionsResult. Those methods refresh the fragment, dismiss it once every
 * prerequisite holds and then connect. isActivityVisible, kept by onResume and onPause, holds back
 * the dialog until the activity is in the foreground, and completeUsingBle disconnects and drops
 * bleManager.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.utils.PermissionsHelper;

/**
 * Implements the dismiss listener so that BTDeviceHelpFragment can report its own dismissal back
 * to this host.
 */
abstract class BTDeviceActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    protected BLEWrapper bleManager;

    /**
     * Request codes tell onActivityResult which system screen has just returned.
     */
    protected final int REQUEST_ENABLE_BT = 197;
    private static final int REQUEST_ENABLE_LOCATION = 196;
    /**
     * Bound to the main looper, so posted dialog work runs on the UI thread whichever thread calls
     * showBTDeviceHelpDialog.
     */
    protected Handler HANDLER = new Handler(Looper.getMainLooper());

    protected BTDeviceHelpFragment btDeviceHelpFragment;

    protected boolean isActivityVisible = false;
    /**
     * Set when the dialog was asked for while the activity was not visible, so that onResume can
     * show it later.
     */
    protected boolean isNeedShowHelpFragment = false;

    /**
     * True while internalConnect runs its own scan for a device with no stored name;
     * isSearchBTDevice reads it.
     */
    private boolean isScanningForDevice = false;

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;

        // A dialog requested while the activity was paused is shown here. A dialog already on
        // screen is refreshed, because settings may have changed while the user was away.
        if (isNeedShowHelpFragment) showBTDeviceHelpDialog();
        if (btDeviceHelpFragment != null && btDeviceHelpFragment.isVisible())
            btDeviceHelpFragment.updateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches use btDeviceHelpFragment without a null check, so the fragment must
        // already exist when these results arrive.
        if (requestCode == REQUEST_ENABLE_BT) {
            // When the request to enable Bluetooth returns
            if (resultCode == RESULT_OK) {
                btDeviceHelpFragment.updateUI();
                // Even after Bluetooth comes on, the device connects only if permission and
                // location services also hold. Otherwise the dialog stays open with its remaining
                // buttons.
                if (PermissionsHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        isLocationServiceEnabled()) {
                    if (btDeviceHelpFragment.isVisible()) {
                        btDeviceHelpFragment.dismissAllowingStateLoss();
                    }

                    connectToTorch();
                }
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            // resultCode is not checked for the location settings screen; instead all three
            // prerequisites are checked again.
            btDeviceHelpFragment.updateUI();

            if (isBleEnabled() && PermissionsHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    isLocationServiceEnabled()) {
                if (btDeviceHelpFragment.isVisible()) {
                    btDeviceHelpFragment.dismissAllowingStateLoss();
                }

                // Stops a second connect attempt when a connection already exists.
                if (!bleManager.isConnected()) {
                    connectToTorch();

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionsHelper.LOCATION_PERMISSION_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (isBleEnabled() && isLocationServiceEnabled() && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (btDeviceHelpFragment.isVisible())
                    btDeviceHelpFragment.dismiss();

                // Calls internalConnect directly and skips the permission and SDK checks in
                // connectToTorch.
                internalConnect();
            } else {
                PermissionsHelper.setShouldShowStatus(this, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // BLE is released before the client is notified and the activity leaves.
        completeUsingBle();
        DocumentReader.Instance().notifyClient(2, null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleManager != null) {
            // Only callbacks are removed here; disconnecting and clearing bleManager are left to
            // completeUsingBle.
            bleManager.removeAllCallbacks();
        }
    }

    /**
     * Checks BLE state and location permission, then connects to the BT device or shows the help dialog.
     */
    protected void verifyBleState() {
        // On a device without BLE, ensureBleSupported finishes the activity, but the checks below
        // still run in this call.
        ensureBleSupported();
        // A denied or not granted location permission opens the help dialog, just as disabled
        // Bluetooth or location services do.
        if (!isBleEnabled() || !isLocationServiceEnabled() ||
                PermissionsHelper.isPermissionsDenied(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                !PermissionsHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showBTDeviceHelpDialog();
        } else {
            connectToTorch();
        }
    }

    protected boolean isLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With no LocationManager service, location counts as enabled, so it does not block
        // connecting.
        if (locationManager == null) return true;

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // True when either the GPS or the network provider is enabled. A provider whose check
        // throws counts as disabled.
        return !(!gpsEnabled && !networkEnabled);
    }

    private void ensureBleSupported() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Device doesn't have BLE support!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public boolean isBleEnabled() {
        // BluetoothManager exists only from API 18, so older devices always report BLE as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (manager == null) return false;
        BluetoothAdapter adapter = manager.getAdapter();
        return (adapter != null) && adapter.isEnabled();
    }

    public void requestEnableBle() {
        // Make sure we have access to Bluetooth.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    protected void requestEnableLocationService() {
        Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationSettingsIntent, REQUEST_ENABLE_LOCATION);
    }

    /**
     * Connects only with fine-location permission, only when not already connected and only on API
     * 18 or later. bleManager must be non-null here, because isConnected is called on it.
     */
    protected void connectToTorch() {
        if (!PermissionsHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION))
            return;

        if (!bleManager.isConnected())
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2))
                internalConnect();
    }

    /**
     * Does nothing when bleManager is already null. After this call, connecting needs a new
     * bleManager.
     */
    protected void completeUsingBle() {
        if (bleManager != null) {
            bleManager.removeAllCallbacks();
            bleManager.disconnect();
            bleManager = null;
        }
    }

    protected void showBTDeviceHelpDialog() {
        // In the background, the request is stored in isNeedShowHelpFragment and repeated by
        // onResume.
        if (!isActivityVisible) {
            isNeedShowHelpFragment = true;
            return;
        }

        // Posting moves the fragment transaction onto the main thread. Visibility is checked again
        // inside, because the activity may pause before the runnable runs.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!isActivityVisible) {
                    isNeedShowHelpFragment = true;
                    return;
                }

                if (btDeviceHelpFragment == null)
                    btDeviceHelpFragment = new BTDeviceHelpFragment();

                // isAdded is checked as well as isVisible, so that a fragment already attached but
                // not yet drawn is not added a second time.
                if (!btDeviceHelpFragment.isVisible() && !btDeviceHelpFragment.isAdded())
                    btDeviceHelpFragment.showNow(getSupportFragmentManager(), "");
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the bars again when the help dialog closes, which BTDeviceHelpFragment reports
        // through onDismiss.
        hideNavBarAndStatusBar();
    }

    protected void updateBatteryLevel(int level, ImageView deviceBattery) {
        // Four icons by level: 76 and above shows battery_4, 51 to 75 shows battery_3, 26 to 50
        // shows battery_2, and anything lower shows battery_1. For example, 60 gives battery_3 and
        // 25 gives battery_1.
        if (level >= 76) {
            deviceBattery.setImageResource(R.drawable.battery_4);
        } else if (level >= 51) {
            deviceBattery.setImageResource(R.drawable.battery_3);
        } else if (level >= 26) {
            deviceBattery.setImageResource(R.drawable.battery_2);
        } else {
            deviceBattery.setImageResource(R.drawable.battery_1);
        }
        deviceBattery.setVisibility(View.VISIBLE);
    }

    /**
     * @return true if start search devices using BLE
     */
    protected boolean isSearchBTDevice() {
        // bleManager must be non-null. The result is true when either the wrapper reports
        // searching or this class's own scan is running.
        return bleManager.getConnectionState() == BLEWrapper.STATE_SEARCHING || isScanningForDevice;
    }

    private void internalConnect() {
        if (bleManager == null) return;

        // With a stored device name it connects directly. Otherwise it scans, and on the first
        // device found it stops the scan, saves that device's name in the functionality settings
        // and calls itself again, so it then takes the connect branch.
        if (DocumentReader.Instance().functionality().getBtDeviceName() != null) {
            bleManager.connect(DocumentReader.Instance().functionality().getBtDeviceName());
            isScanningForDevice = false;
        } else {
            isScanningForDevice = true;
            bleManager.startDeviceScan(new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // completeUsingBle may have cleared bleManager before a scan result arrives.
                    if (bleManager == null) return;

                    bleManager.stopDeviceScan();
                    DocumentReader.Instance().functionality().edit().setBtDeviceName(device.getName()).apply();
                    internalConnect();
                }
            });
        }
    }
}
