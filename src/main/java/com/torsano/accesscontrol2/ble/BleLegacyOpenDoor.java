/*
 * Legacy-protocol door-open exchange. It finds service fb80 with characteristics fb81 and fb83, or
 * builds them on older Android, and enables notifications on fb83. After a descriptor write
 * completes, it writes an encrypted, framed open command. A notification equal to a fixed
 * eight-byte reply counts as success; any other value sends the session to retryOpenDoor(). The
 * needsLegacyHeader() flag read at construction sets both the timeout and whether the link is
 * dropped on give-up or on release.
 */
package com.torsano.accesscontrol2.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;

import com.torsano.accesscontrol2.lock.model.DeviceEntry;
import com.torsano.accesscontrol2.bluetooth.BlePacketCodec;
import com.torsano.accesscontrol2.bluetooth.BluetoothGattManager;
import com.torsano.accesscontrol2.bluetooth.CryptoUtil;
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
public class BleLegacyOpenDoor extends BaseBleOperate {
    /**
     * Filled by onServicesDiscovered() or by setupLegacyGatt(), whichever runs.
     */
    private BluetoothGattCharacteristic writeChar, notifyChar;
    /**
     * The exact reply the lock must notify for the open to count; it is compared byte for byte
     * with Arrays.equals.
     */
    private final byte[] openCode = new byte[]{65, 79, 80, 69, 78, 32, 79, 75};
    /**
     * Read from the codec once per instance.
     */
    private boolean newProtocol = BlePacketCodec.needsLegacyHeader();

    private BleRequest config2;

    public BleLegacyOpenDoor(BleRequest config) {
        super(config);
        // Runs before attach(), so the 2500 ms or 4000 ms limit is already set when isReady()
        // starts polling.
        setTimeout(newProtocol ? 2500 : 4000);
        this.config2 = config;
    }

    @Override
    protected void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

    }

    @Override
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] actualData = characteristic.getValue();
        // Any other value, including null or a partial reply, is treated as failure.
        if (Arrays.equals(actualData, openCode)) {
            uploadRecord();
        } else {
            retryOpenDoor();
        }
    }

    @Override
    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // The open command is written only from here, so sending it depends on a descriptor write
        // completing.
        writeOpenCommand();
    }

    @Override
    protected boolean onServicesDiscovered(BluetoothGatt gatt, int status) {
        getHost().log("end Found discovery");
        BluetoothGatt gatt1 = getGatt();
        // Walks the services of the gatt captured at attach(), not the callback parameter.
        for (BluetoothGattService gattService : gatt1.getServices()) {
            if (gattService.getUuid().toString().equals("0000fb80-0000-1000-8000-00805f9b34fb")) {
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                    if (gattCharacteristic.getUuid().toString().equals("0000fb81-0000-1000-8000-00805f9b34fb")) {
                        notifyChar = gattCharacteristic;
                    } else if (gattCharacteristic.getUuid().toString().equals("0000fb83-0000-1000-8000-00805f9b34fb")) {
                        writeChar = gattCharacteristic;
                    }
                }
            }
        }
        // Both branches return true, so the base class's discovery-failure path never runs for
        // this class. A missing fb83 leaves the session to the isReady() timeout.
        if (writeChar != null) {
            BluetoothGattManager bleConnection = getBleConnection();
            bleConnection.setNotification(writeChar, true);
            return true;
        }
        return true;
    }

    @Override
    public void release() {
        super.release();
        // When the flag is set the link is dropped here; when it is not set, execute() drops it
        // instead.
        if (newProtocol) {
            getBleConnection().disconnect();
        }
    }

    @Override
    protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Reached through the base listener after a write succeeds. It only logs, because success
        // is decided by the notification.
        TaskHost host = getHost();
        host.log("ble data send success");
    }

    @Override
    public void execute() {
        super.execute();
        Log.i("haha", "openDoor onOverTime");

        // Only the flag-unset case disconnects and closes here.
        if (!newProtocol) {
            getBleConnection().disconnect();
            getBleConnection().closeGatt();
        }
    }

    @Override
    public void start() {
        // On older Android the service table is injected directly. If enabling notifications then
        // succeeds, discovery is skipped.
        if (setupLegacyGatt()) {
            if (getBleConnection().setNotification(writeChar, true)) {
                return;
            }
        }
        super.start();
    }

    private boolean setupLegacyGatt() {
        int sdkInt = Build.VERSION.SDK_INT;
        // M is API 23; later versions always go through real service discovery.
        if (sdkInt <= Build.VERSION_CODES.M) {
            BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000fb80-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifyChar = new BluetoothGattCharacteristic(UUID.fromString("0000fb81-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, 0);
            writeChar = new BluetoothGattCharacteristic(UUID.fromString("0000fb83-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, 0);
            // Write without response, the same write type writeOpenCommand() uses.
            writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // Only fb83 carries a client-configuration descriptor, and fb83 is the characteristic
            // whose notifications start() enables.
            writeChar.addDescriptor(new BluetoothGattDescriptor(BluetoothGattManager.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            // reflection
            BluetoothGatt gatt = getGatt();
            try {
                // Uses reflection to set the service's private device field and to replace the
                // gatt's private service list with this one service. If either field is missing or
                // inaccessible, the exception is printed and the false result sends start() to
                // normal discovery.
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
        // The peer address must be a decimal integer string. Otherwise Integer.parseInt throws
        // NumberFormatException, which none of the catches below handles.
        byte[] unitIdBytes = CryptoUtil.intToBytes(Integer.parseInt(device.getAddress()));
        byte[] secret = config2.getDeviceNo().getBytes();
        // Zero-pads the device number to 8 bytes; for example "123" gives 3 bytes plus 5 zero
        // bytes. Longer values are kept whole, so the payload is 16 bytes only when the secret is
        // at most 8 bytes.
        byte[] secretBytes = secret.length < 8 ? CryptoUtil.concat(secret,
                new byte[8 - secret.length]) : secret;
        // Layout is a 4-byte unit id, then the secret, then a 4-byte time field left zeroed.
        byte[] payload = CryptoUtil.concat(unitIdBytes, secretBytes, timeStamp);
        try {
            // Encrypts with the command type, then wraps the ciphertext in the codec's frame for
            // this peer. Any of the crypto exceptions listed makes the method return null.
            return BlePacketCodec.buildFrame(device, CryptoUtil.encrypt(cmdType, payload));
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

    public boolean writeOpenCommand() {
        // The command type comes from the peer's commandCode, not from a reply sent by the lock.
        byte[] tester = buildOpenCommand(getUserInfo().getPeer().commandCode.byteValue());
        writeChar.setValue(tester);
        writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        getHost().log("startWrite " + tester);
        // With no-response writes, the result only says whether the write was started.
        boolean result = getGatt().writeCharacteristic(writeChar);//写门禁打开指令
        getHost().log("result " + result);
        if (result) {
            return true;
        }
        return false;
    }


}
