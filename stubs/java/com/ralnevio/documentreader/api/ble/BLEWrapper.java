// Stand-in: Bluetooth LE link to the reader's light device (document reader SDK, not served from
// Maven Central). A device is not rebuilt: this plain stand-in never finds or connects one. Only the
// members that BTDeviceActivity calls.
package com.ralnevio.documentreader.api.ble;

import android.bluetooth.BluetoothAdapter;

public class BLEWrapper {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_SEARCHING = 1;

    private int connectionState = STATE_DISCONNECTED;

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isConnected() {
        return false;
    }

    public void startDeviceScan(BluetoothAdapter.LeScanCallback callback) {
        connectionState = STATE_SEARCHING;
    }

    public void stopDeviceScan() {
        connectionState = STATE_DISCONNECTED;
    }

    public void connect(String deviceName) {
        startDeviceScan(null);
    }

    public void disconnect() {
        stopDeviceScan();
    }

    public void removeAllCallbacks() {
        stopDeviceScan();
    }
}
