/*
 * Keeps one GATT connection for the app and relays its callbacks to two listeners. Connect,
 * disconnect and close are posted to a main-looper handler, so they run in call order and read the
 * gatt field as it is when they run, not when they are called. The disconnected flag and
 * lastConnectTime tie these steps together: connect refuses a second request within one second,
 * disconnect acts once per connection, and checkConnection keeps retrying disconnect until the
 * flag is set. GattCallback sets the same flag on a disconnected state and then queues closing the
 * handle.
 */
package com.torsano.accesscontrol2.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * GATT单例
 */
@TargetApi(18)
public class BluetoothGattManager {


    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static BluetoothGattManager instance;
    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private Context appContext;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    /**
     * The current connection handle; it is set and cleared only inside posted runnables.
     */
    private BluetoothGatt gatt;
    /**
     * Becomes true once disconnect has run or the callback has reported a disconnect, and connect
     * resets it. It blocks repeat disconnects and ends the checkConnection loop.
     */
    private boolean disconnected = false;
    private GattCallback gattCallback;

    /**
     * Receives connection state changes only, while dataListener receives every relayed callback.
     */
    private ConnectionListener connectionListener;
    private GattEventListener dataListener;
    /**
     * Runs all posted GATT work on the main thread, in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public List<BluetoothGatt> gatts = new ArrayList<>();
    /**
     * Set when the posted connect actually runs, so the one-second guard counts from that moment.
     */
    private long lastConnectTime;

    /**
     * The standard Client Characteristic Configuration descriptor, which a client writes to turn
     * notifications on.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGattManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public static BluetoothGattManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new BluetoothGattManager(appContext);
        }
        return instance;
    }

    /**
     * Calls a method named refresh, found by reflection; any failure is printed and yields false.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }


    /**
     * The close runs later on the handler, against whatever handle is current then. It refreshes,
     * closes, and drops the reference so later calls skip it.
     */
    public void closeGatt() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    refreshGatt(gatt);
                    gatt.close();
                    gatt = null;
                }
            }
        });
    }

    public void setDataListener(GattEventListener dataListener) {
        this.dataListener = dataListener;
    }

    //断开之后如果想使用GATT要重新连接一下
    public boolean connect(final BluetoothDevice device, ConnectionListener connectionListener) {
        // If a handle is already held, a request within 1000 ms of the last connect returns false.
        // An older handle gets a queued disconnect and close, which run before the connect posted
        // below.
        if (gatt != null) {
            try {
                if (System.currentTimeMillis() - lastConnectTime > 1000) {
                    disconnect();
                    closeGatt();
                } else {
                    return false;
                }
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
        this.connectionListener = connectionListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The device is looked up again by address through the adapter; the passed object
                // is used as a fallback.
                BluetoothGattManager.this.device = getAdapter().getRemoteDevice(device.getAddress());
                if (BluetoothGattManager.this.device == null)
                    BluetoothGattManager.this.device = device;
                // A handle from an earlier queued connect is released before it is replaced.
                if (gatt != null) {
                    gatt.close();
                }
                // autoConnect is false, so this makes a direct connection attempt.
                gatt = BluetoothGattManager.this.device.connectGatt(appContext, false, getGattCallback());
                // Resetting the flag lets disconnect and checkConnection act on the new handle.
                disconnected = false;
                lastConnectTime = System.currentTimeMillis();
            }
        });
        // True only means the connect was queued; the outcome arrives through the listeners.
        return true;
    }

    /**
     * Needs a current handle and a characteristic that carries the 0x2902 descriptor; the outcome
     * of the write arrives through descriptorWritten.
     */
    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        getGatt().setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CLIENT_CONFIG_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Returns whether the descriptor write was started, not whether it succeeded.
        return getGatt().writeDescriptor(descriptor);
    }


    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    /**
     * Fetched once from the BluetoothManager system service, then cached.
     */
    public BluetoothAdapter getAdapter() {

        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void checkConnection() {

        // The handle held at call time is captured, so each delayed check compares against it.
        final BluetoothGatt gatt = this.gatt;


        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Still connected: asks again to disconnect and reschedules itself, so the loop
                // stops once disconnected becomes true or no gatt was held.
                if (!disconnected && gatt != null) {
                    Log.i("haha", "check disconnect");
                    disconnect();
                    checkConnection();
                } else {

                    // Closes only if the manager still holds that same handle, so a connection
                    // opened in the meantime is left alone.
                    if (gatt == BluetoothGattManager.this.gatt) {
                        Log.i("haha", "check close gatt");
                        closeGatt();
                    }
                }
            }
        }, 1000);
    }


    /**
     * Results arrive through servicesDiscovered; returns false when no handle is held.
     */
    public boolean discoverServices() {
        if (gatt != null) {
            return gatt.discoverServices();
        }
        return false;
    }

    /**
     * One callback instance is shared by every connection.
     */
    public GattCallback getGattCallback() {
        if (gattCallback == null) {
            gattCallback = new GattCallback();
        }
        return gattCallback;
    }

    /**
     * Takes the same lock as the locked callback methods, so once this returns, those methods no
     * longer call the old listener.
     */
    public void clearConnectionListener() {
        synchronized (this) {
            connectionListener = null;
        }
    }

    public void clearDataListener() {
        synchronized (this) {
            dataListener = null;
        }
    }

    public void clearDevice() {
        synchronized (this) {
            device = null;
        }
    }

    public interface ConnectionListener {
        void connectionStateChanged(BluetoothGatt gatt, int status,
                                    int newState);
    }

    /**
     * Its methods are called directly from GattCallback, not through the handler.
     */
    public interface GattEventListener {

        void connectionStateChanged(BluetoothGatt gatt, int status,
                                    int newState);

        void servicesDiscovered(BluetoothGatt gatt, int status);

        void characteristicChanged(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic);

        void descriptorWritten(BluetoothGatt gatt,
                               BluetoothGattDescriptor descriptor, int status);

        void characteristicWritten(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic, int status);

        void characteristicRead(BluetoothGatt gatt,
                                BluetoothGattCharacteristic characteristic, int status);

    }

    /**
     * 断开手机与GATT的请求
     */
    public void disconnect() {
        // The flag is set before the call, so a second disconnect queued for the same connection
        // does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disconnected && gatt != null) {
                    disconnected = true;
                    Log.i("haha", "bluetoothAdmin endConnect");
                    gatt.disconnect();
                }
            }
        });
    }


    /**
     * Forwards system callbacks to the listeners. Reads, writes, state changes and service
     * discovery are forwarded while holding the manager's lock.
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (dataListener != null) {
                dataListener.characteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            synchronized (BluetoothGattManager.this) {
                if (dataListener != null) {
                    dataListener.characteristicRead(gatt, characteristic, status);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            synchronized (BluetoothGattManager.this) {
                if (dataListener != null) {
                    dataListener.characteristicWritten(gatt, characteristic, status);
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            synchronized (BluetoothGattManager.this) {
                Log.i("jun", "----->关闭未关的连接" + status);
                // Closing is only queued on the handler here, not done inline.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i("haha", "callback disconnect");
                    disconnected = true;
                    closeGatt();
                }

                // Every state, not only a disconnect, goes to both listeners, the connection
                // listener first.
                if (connectionListener != null) {
                    connectionListener.connectionStateChanged(gatt, status,
                            newState);
                }
                if (dataListener != null) {
                    dataListener.connectionStateChanged(gatt, status, newState);
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (dataListener != null) {
                dataListener.descriptorWritten(gatt, descriptor, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.i("haha", "onMtuChanged");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            synchronized (BluetoothGattManager.this) {
                if (dataListener != null) {
                    dataListener.servicesDiscovered(gatt, status);
                }
            }


        }
    }


}
