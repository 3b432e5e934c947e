// Stand-in: Bluetooth LE link to the reader's light device (document reader SDK, not served from
// Maven Central). Written from BTDeviceActivity's calls.
package com.ralnevio.documentreader.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BLEWrapper {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_SEARCHING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context context;
    private final BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothGatt gatt;
    private volatile int connectionState = STATE_DISCONNECTED;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionState = newState == BluetoothProfile.STATE_CONNECTED ? STATE_CONNECTED : STATE_DISCONNECTED;
        }
    };

    public BLEWrapper(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isConnected() {
        return connectionState == STATE_CONNECTED;
    }

    public void startDeviceScan(BluetoothAdapter.LeScanCallback callback) {
        if (adapter == null) return;
        stopDeviceScan();
        scanCallback = callback;
        connectionState = STATE_SEARCHING;
        adapter.startLeScan(callback);
    }

    public void stopDeviceScan() {
        if (adapter != null && scanCallback != null) adapter.stopLeScan(scanCallback);
        scanCallback = null;
        if (connectionState == STATE_SEARCHING) connectionState = STATE_DISCONNECTED;
    }

    /**
     * Scans for the device that advertises this name and opens a GATT connection to it.
     */
    public void connect(final String deviceName) {
        startDeviceScan((device, rssi, scanRecord) -> {
            if (deviceName.equals(device.getName())) {
                stopDeviceScan();
                connectionState = STATE_CONNECTING;
                gatt = device.connectGatt(context, false, gattCallback);
            }
        });
    }

    public void disconnect() {
        stopDeviceScan();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connectionState = STATE_DISCONNECTED;
    }

    /**
     * Drops the running scan's callback; no more results reach the caller.
     */
    public void removeAllCallbacks() {
        stopDeviceScan();
    }
}
