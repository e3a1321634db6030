/*
 * Challenge-based door-open exchange. It finds service fb80 with characteristics fb81 and fb82, or
 * builds them on older Android, then reads fb81. The reply is checked against the request's area
 * configs and the host's key matcher. If authorised, an encrypted open command built from the
 * reply's auth byte is written to fb82. The acknowledged write comes back through the base
 * listener into onCharacteristicRead(), which records success. checkAuthorization() also rewrites
 * the peer's address, which buildOpenCommand() then parses, so the check must run before the
 * build.
 */
package com.torsano.accesscontrol2.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.bluetooth.BlePacketCodec;
import com.torsano.accesscontrol2.bluetooth.BluetoothGattManager;
import com.torsano.accesscontrol2.bluetooth.CryptoUtil;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.model.AuthConfig;
import com.torsano.accesscontrol2.model.BleRequest;
import com.torsano.accesscontrol2.task.TaskHost;

import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleOpenDoor extends BaseBleOperate {
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic notifyChar;
    /**
     * Both values are filled by checkAuthorization() from the lock's reply.
     */
    private Integer deviceNo = null;
    private Integer unitId = null;
    private BleRequest config3;

    public BleOpenDoor(BleRequest config) {
        super(config);
        this.config3 = config;
    }

    @Override
    protected void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

    }

    @Override
    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        String uuid = characteristic.getUuid().toString();
        TaskHost host = getHost();
        if (uuid.equals("0000fb81-0000-1000-8000-00805f9b34fb")) {
            //读
            byte[] data = characteristic.getValue();
            if (data != null && data.length >= 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                host.log("getData " + stringBuilder.toString());
                if (checkAuthorization(data)) {
                    // After a passed check, byte 6 of the reply becomes the command type of the
                    // open command.
                    byte auth = data[6];
                    byte[] tester = buildOpenCommand(auth);
                    BluetoothGatt gatt1 = getGatt();
                    gatt1.setCharacteristicNotification(characteristic, true);
                    writeChar.setValue(tester);//写开门指令
                    // The default write type is acknowledged, so characteristicWritten fires and
                    // leads through onCharacteristicRead() to uploadRecord().
                    writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);//写数据类型
                    host.log("startWrite " + tester);
                    gatt1.writeCharacteristic(writeChar);
                    host.recordTimestamp();
                } else {
                    host.log("write no avaliable");
                    // checkAuthorization() has already notified the refusal; this only posts
                    // action 7 and starts no retry.
                    host.postAction(7);
                }
                //读取到
                host.recordTimestamp();
            } else {
                host.log("read FAILED " + uuid);
                retryOpenDoor();
                notifyState(7);
            }
        }
    }

    @Override
    protected boolean onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGatt gatt1 = getGatt();
        // Uses the gatt captured at attach().
        for (BluetoothGattService gattService : gatt1.getServices()) {
            if (gattService.getUuid().toString().equals("0000fb80-0000-1000-8000-00805f9b34fb")) {
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if (gattCharacteristic.getUuid().toString().equals("0000fb81-0000-1000-8000-00805f9b34fb")) {
                        notifyChar = gattCharacteristic;
                    } else if (gattCharacteristic.getUuid().toString().equals("0000fb82-0000-1000-8000-00805f9b34fb")) {
                        writeChar = gattCharacteristic;
                    }
                }
            }
        }
        // Both characteristics are required. Returning false makes the base listener retry and
        // report state 5.
        if (notifyChar != null && writeChar != null) {
            getHost().recordTimestamp();
            readNotifyChar();//开始读取
            getHost().log("onServicesDiscovered successful " + status);
            return true;
        }
        return false;
    }

    private boolean checkAuthorization(byte[] data) {
        TaskHost host = getHost();
        Notice callbackMessage = null;
        // Reply layout is bytes 0-3 unit id, byte 4 area id, byte 5 door number and byte 6 auth
        // command. A reply shorter than 7 bytes yields EMPTY_CONFIG.
        if (data.length < 7) {
            callbackMessage = Notice.EMPTY_CONFIG;
        } else {
            int unitId = (int) CryptoUtil.bytesToLong(Arrays.copyOfRange(data, 0, 4));
            byte areaId = data[4];
            byte doorNum = data[5];
            byte auth = data[6];
            // Looks up the area config keyed by the decimal unit id; no match yields
            // LOSE_AREA_UNMATCHED.
            AuthConfig areaConfig = (AuthConfig) config3.findConfig(String.valueOf(unitId));
            if (areaConfig == null) {
                callbackMessage = Notice.LOSE_AREA_UNMATCHED;
            } else {
                // Masks to the range 0-255; for example a door byte of 0xFF gives 255 rather than
                // -1.
                deviceNo = doorNum & 0xFF;
                this.unitId = unitId;
                host.log("unitId " + unitId + "  deviceNo " + deviceNo);
                // Writes the door number and unit id back into the peer. buildOpenCommand() later
                // parses this address, so this step must come first.
                DeviceEntry insideDevice = getUserInfo().getPeer();
                insideDevice.setSignalStrength(deviceNo);
                insideDevice.setAddress(String.valueOf(unitId));
                // Door number 0 is never passed to the matcher and ends as UNAUTHORIZED, as does a
                // false result from verifyKey().
                if (deviceNo != 0) {
                    host.log("doorNum is " + doorNum);
                    if (getDoorLog().verifyKey(String.valueOf(unitId), deviceNo)) {
                        return true;
                    }
                }
                callbackMessage = Notice.UNAUTHORIZED;
            }
        }
        // Only failure paths reach this line, so a passed check reports no result here.
        host.notifyResult(callbackMessage);
        return false;
    }

    @Override
    protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Reached after an acknowledged write succeeds; success is recorded before any disconnect.
        uploadRecord();//开门信息上传
        // When the codec's device check returns true, the link is dropped at once.
        if (BlePacketCodec.isOppoDevice()) {
            getBleConnection().disconnect();
        }
    }

    @Override
    public void execute() {
        super.execute();
        // Unlike BleLegacyOpenDoor, giving up here always disconnects and closes the gatt.
        getBleConnection().disconnect();//关闭连接
        getBleConnection().closeGatt();//释放连接
    }

    @Override
    public void start() {
        if (setupLegacyGatt()) {
            // If the injected table works and the read is started, discovery is skipped.
            if (readNotifyChar()) {
                return;
            }
        }
        super.start();
    }

    private boolean readNotifyChar() {
        // readCharacteristic() returns whether the read started; the value itself arrives through
        // the base listener.
        return getGatt().readCharacteristic(notifyChar);
    }

    private boolean setupLegacyGatt() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Same API 23 cutoff and reflection approach as BleLegacyOpenDoor, but with fb82 and
        // acknowledged writes.
        if (sdkInt <= Build.VERSION_CODES.M) {
            BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000fb80-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifyChar = new BluetoothGattCharacteristic(UUID.fromString("0000fb81-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, 0);
            notifyChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            writeChar = new BluetoothGattCharacteristic(UUID.fromString("0000fb82-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, 0);
            writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            writeChar.addDescriptor(new BluetoothGattDescriptor(BluetoothGattManager.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            // reflection
            BluetoothGatt gatt = getGatt();
            try {
                // If either private field cannot be found or set, the method returns false and
                // start() falls back to discovery.
                Field deviceField = gattService.getClass().getDeclaredField("mDevice");
                deviceField.setAccessible(true);
                deviceField.set(gattService, getDevice());
                gattService.addCharacteristic(notifyChar);
                gattService.addCharacteristic(writeChar);
                Field servicesField = gatt.getClass().getDeclaredField("mServices");
                servicesField.setAccessible(true);
                List<BluetoothGattService> serviceList = new ArrayList<>();
                serviceList.add(gattService);
                servicesField.set(gatt, serviceList);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    private byte[] buildOpenCommand(byte cmdType) {
        DeviceEntry device = getUserInfo().getPeer();
        byte[] timeStamp = new byte[4];
        // Parses the address that checkAuthorization() set from the reply's unit id.
        byte[] unitIdBytes = CryptoUtil.intToBytes(Integer.parseInt(device.getAddress()));
        byte[] secret = config3.getDeviceNo().getBytes();
        // Zero-pads the device number when it is shorter than 8 bytes; for example "ab12" becomes
        // 4 bytes plus 4 zeros.
        byte[] secretBytes = secret.length < 8 ? CryptoUtil.concat(secret,
                new byte[8 - secret.length]) : secret;
        byte[] payload = CryptoUtil.concat(unitIdBytes, secretBytes, timeStamp);
        try {
            // Unlike BleLegacyOpenDoor, the ciphertext is returned without a codec frame; crypto
            // failures return null.
            return CryptoUtil.encrypt(cmdType, payload);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
