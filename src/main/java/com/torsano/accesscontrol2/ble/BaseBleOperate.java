/*
 * Drives one Bluetooth LE door-open exchange as an ExchangeSession. attach() binds to the host and
 * the shared BluetoothGattManager and registers an internal GATT listener. start() begins service
 * discovery, and the listener passes each GATT event to abstract hooks that subclasses implement.
 * Every failure path (discovery, an early disconnect, exhausted write retries, the isReady()
 * timeout) leads into retryOpenDoor(). That method acts once per instance and either asks the host
 * for another attempt or, once the overall time budget is spent, gives up through execute().
 * attach() must run before anything else, because every path reads the host it stores.
 */
package com.torsano.accesscontrol2.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import com.torsano.accesscontrol2.matcher.AbstractMatcher;
import com.torsano.accesscontrol2.bluetooth.BluetoothGattManager;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.task.ExchangeSession;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.TaskHost;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BaseBleOperate implements ExchangeSession {
    private BluetoothGattManager bleConnection;//蓝牙管理工具
    /**
     * Set by the first retryOpenDoor() call and never cleared in this class, so later failure
     * paths in the same instance have no further effect.
     */
    private boolean retrying = false;
    /**
     * Makes the timeout branch of isReady() fire at most once.
     */
    private boolean overTime = false;
    /**
     * Once true, a later disconnect counts as the normal end of a successful exchange, not as a
     * failure.
     */
    private boolean recordUploaded = false;
    private boolean destroyed = false;
    private boolean disconnected = false;
    /**
     * Milliseconds counted from attach(). Subclasses may change it through setTimeout() before
     * polling starts.
     */
    private int timeoutMs = 5000;
    private long startTime;
    private TaskHost context;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private AccessRequest config;
    /**
     * Passes manager events to the subclass hooks with the names crossed: a successful write goes
     * to onCharacteristicRead and a successful read goes to onCharacteristicWrite.
     */
    private BluetoothGattManager.GattEventListener gattCallback = new BluetoothGattManager.GattEventListener() {
        @Override
        public void servicesDiscovered(BluetoothGatt gatt, int status) {
            //gatt服务被发现
            boolean hasReadSuccessful = onServicesDiscovered(gatt, status);
            context.log("onServicesDiscovered hasReadSuccessful " + hasReadSuccessful);
            // A false result means the subclass did not find what it needs, so the attempt is
            // abandoned and the host gets state 5.
            if (!hasReadSuccessful) {
                retryOpenDoor();
                context.log("onServicesDiscovered failed " + status);
                notifyState(5);
            }
        }

        @Override
        public void connectionStateChanged(BluetoothGatt gatt, int status, int newState) {
            onConnectionStateChange(gatt, status, newState);
            // Disconnects after uploadRecord() are expected and ignored; only a drop before
            // success is treated as a failure.
            if (newState == BluetoothGatt.STATE_DISCONNECTED && !recordUploaded) {
                context.log("state disconnected");
                disconnected = true;
                retryOpenDoor();
                notifyState(2);
            }
        }

        @Override
        public void characteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic);
        }

        private void retryWrite(BluetoothGattCharacteristic characteristic) {
            context.log("retryWriteInfo");
            // Uses a post-decrement on the shared counter. Starting from 5, a retry happens while
            // it reads 5, 4, 3, 2 and 1, so the sixth consecutive failure gives up. retryRead
            // draws on the same counter, so reads and writes share one budget.
            if (retryCount-- > 0) {
                // Re-sends on the gatt captured in attach(), using whatever value the
                // characteristic still holds.
                gatt.writeCharacteristic(characteristic);
            } else {
                retryOpenDoor();
                notifyState(3);
            }
        }

        @Override
        public void characteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            context.log("onCharacteristicWrite: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    // Logs the written bytes as space-separated hex; for example {0x0A, 0xFF}
                    // becomes "0A FF ".
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                    context.log("writeData " + stringBuilder.toString());
                }
                onCharacteristicRead(gatt, characteristic, status);
            } else {
                retryWrite(characteristic);
            }
        }

        @Override
        public void descriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onDescriptorWrite(gatt, descriptor, status);
        }

        private void retryRead(BluetoothGattCharacteristic characteristic) {
            // Unlike retryWrite, running out of budget here only posts action 7 and does not call
            // retryOpenDoor().
            if (BaseBleOperate.this.retryCount-- > 0) {
                context.log("read retry " + characteristic.getUuid().toString());
                BaseBleOperate.this.gatt.readCharacteristic(characteristic);
            } else {
                context.postAction(7);
                context.log("read FAILED " + characteristic.getUuid().toString());
            }
        }

        @Override
        public void characteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            context.log("onCharacteristicRead: " + uuid + "  " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicWrite(gatt, characteristic, status);
            } else {
                retryRead(characteristic);
            }
        }
    };
    /**
     * This is the shared read/write retry budget. The listener reads it when a callback runs, so
     * declaring it after the listener causes no problem.
     */
    private int retryCount = 5;


    public BaseBleOperate(AccessRequest defaultNotice) {
        this.config = defaultNotice;
    }

    /**
     * 发送状态回调
     */
    protected void notifyState(int state) {
        context.onTick(state);
    }

    /**
     * 蓝牙连接状态回调
     */
    protected abstract void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    /**
     * 当前连接特征改变
     */
    protected void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {

    }

    /**
     * 当前Characteristic特征写与读取时回调
     * 说明：读取成功后，会自动触发此方法
     */
    protected abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void attach(TaskHost context) {
        this.context = context;
        // The manager comes from getInstance(); the listener registered below is removed again in
        // release().
        bleConnection = BluetoothGattManager.getInstance(context.getContext());
        // Starting point for the isReady() timeout. The startTime != 0 test there keeps the check
        // off until this line has run.
        startTime = System.currentTimeMillis();//开始时间
        gatt = bleConnection.getGatt();
        // The device comes from the host config's peer and is cast, so whatever getDevice()
        // returns must be a BluetoothDevice.
        device = (BluetoothDevice) getUserInfo().getPeer().getDevice();
        bleConnection.setDataListener(gattCallback);
    }

    @Override
    public boolean isReady() {
        // The host polls this. It fires once when more than timeoutMs have passed since attach();
        // with the default of 5000, a poll at 5001 ms triggers it. The method always returns
        // false.
        if (!overTime && startTime != 0 && System.currentTimeMillis() - startTime > timeoutMs) {//超时回调提示
            overTime = true;
            context.log("bluet open door overTime");
            bleConnection.clearDevice();
            notifyState(5);
            BaseBleOperate.this.retryOpenDoor();
        }
        return false;
    }


    /**
     * 处理gatt服务是否发现回调
     */
    protected abstract boolean onServicesDiscovered(BluetoothGatt gatt, int status);


    @Override
    public void release() {
        context.log("openDoorBleOperate destroyed");
        destroyed = true;
        // Detaches the listener so late GATT events no longer reach this finished session.
        bleConnection.clearDataListener();
        bleConnection.clearDevice();
    }


    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }


    protected abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    @Override
    public void execute() {
        //超时
        context.log("operate overTime");
        // Base give-up behaviour; subclasses extend it to tear the link down.
        context.notifyResult(Notice.PLEASE_RETRY_AFTER_NEAR_THE_DOOR);
    }

    @Override
    public void start() {
        // discoverServices() returning false means discovery did not start, so the attempt goes
        // straight to the retry path.
        if (!isDiscovering()) {//未开始发现服务
            //重新连接
            context.log("discover retry");
            retryOpenDoor();
        } else {
            context.log("Operate start discover ");
        }
    }


    protected void uploadRecord() {
        // Set first so that any disconnect reported afterwards is not counted as a failure.
        recordUploaded = true;
        context.log("uploadRecord");//开门成功
        onOpenSuccess();
        bleConnection.checkConnection();
    }

    protected void onOpenSuccess() {
        // Action 6, the SUCCESS result and state 1 together signal success; subclasses can
        // override this.
        context.postAction(6);
        context.notifyResult(Notice.SUCCESS);
        notifyState(1);
    }

    public boolean isDiscovering() {
        return bleConnection.discoverServices();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }


    public void retryOpenDoor() {
        // This guard makes the method one-shot per instance, so failure paths that fire together
        // (for example a timeout and a disconnect) produce only one restart or give-up.
        if (retrying) {
            return;
        }
        retrying = true;
        context.log("open door retry");
        // Compares the host's elapsed time with the request's overall budget. Once the budget is
        // reached, the session gives up with action 7 and execute() instead of asking for another
        // attempt with action 0.
        if (context.getElapsedTime() >= config.getTimeoutAll()) {//超过最大允许时间
            context.postAction(7);
            execute();//执行
            return;
        }
        context.postAction(0);
    }

    protected TaskHost getHost() {
        return context;
    }

    public BluetoothGattManager getBleConnection() {
        return bleConnection;
    }

    public AbstractMatcher getDoorLog() {
        return context.getNotifier();
    }

    public ScanRecorder getUserInfo() {
        return context.getConfig();
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
