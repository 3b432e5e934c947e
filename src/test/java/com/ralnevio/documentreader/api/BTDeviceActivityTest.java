/*
 * Drives BTDeviceActivity's Bluetooth check on Robolectric with every precondition met except
 * location services, then checks that no connection is made and that the help fragment is shown.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.ble.BLEWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceActivityTest {

    /**
     * A minimal BTDeviceActivity: its two overridden hooks do nothing, and bleManager is set to a
     * new BLEWrapper after super.onCreate.
     */
    public static class Host extends BTDeviceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bleManager = new BLEWrapper();
        }

        @Override
        public void performCustomization() {
        }

        @Override
        public void performRequestFromCore(RequestResponseData responseData, boolean isSync, String hash) {
        }
    }

    // Bluetooth on and the permission granted, but location services off: the help dialog asks
    // for them instead of a scan that cannot find the device
    @Test
    public void locationServicesOffShowTheHelpInsteadOfScanning() {
        Application app = RuntimeEnvironment.getApplication();
        // Each setting below removes one reason to stop (BLE feature, location permission, enabled
        // adapter), so only the disabled location service remains.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // Called directly; the looper is then idled so that work it posted, such as a fragment
        // transaction, runs before the asserts.
        host.verifyBleState();
        shadowOf(Looper.getMainLooper()).idle();
        // The wrapper is still disconnected, so the check stopped before any connection.
        assertEquals(BLEWrapper.STATE_DISCONNECTED, host.bleManager.getConnectionState());
        // The help fragment must be attached to the activity, not only created.
        assertTrue(host.btDeviceHelpFragment.isAdded());
    }
}
