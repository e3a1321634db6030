/*
 * Decodes a reply made of length-prefixed segments into a DeviceEntry, and packs outgoing command
 * bytes into a fixed 20-byte frame. parseResponse finds the third segment, checks its marker byte
 * and the caller's random byte, then reads fields backwards from the end. buildFrame picks its
 * header byte from needsLegacyHeader, which depends only on the phone's manufacturer and SDK
 * level.
 */
package com.torsano.accesscontrol2.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.nfc.FormatException;
import android.os.Build;

import com.torsano.accesscontrol2.lock.model.DeviceEntry;

import java.util.Arrays;

/**
 * 蓝牙包的解析及打包.
 */
public class BlePacketCodec {

    /**
     * Returns null for any framing it cannot read, and throws FormatException only when the
     * trailing byte differs from curRandomByte.
     */
    public static DeviceEntry parseResponse(BluetoothDevice device, byte[] resp, byte curRandomByte) throws FormatException {

        if (resp == null || resp.length == 0) return null;
        byte size = resp[0];
        int i = 3;//跳过前两段，取第三段数据
        int index = 0;
        // The loop runs twice, hopping over two segments. Example: with resp = {2,x,x,1,x,4,...},
        // index goes 0 → 3 (size 1) → 5 (size 4), so bytes 6..9 are kept.
        while (i-- > 1) {
            if (size < 0) return null;
            index = index + size + 1;
            if (index >= resp.length) return null;
            size = resp[index];
        }
        if (size < 0) return null;
        // copyOfRange fills any positions past the end of resp with zero bytes.
        resp = Arrays.copyOfRange(resp, index + 1, index + size + 1);

        if (resp.length == 0 || resp[0] != (byte) 0x21) return null;

        // The last byte both selects the field layout below and must match the caller's random
        // byte.
        byte deviceType = resp[resp.length - 1];
        if (deviceType != curRandomByte)
            throw new FormatException("formatError");
        if (resp.length < 2) return null;

        // commandCode sits just before the type byte, and num then points at the last byte of the
        // serial.
        int num = resp.length - 2;
        byte commandCode = resp[num--];
        DeviceEntry frame = null;

        switch (deviceType) {
            case 0x41: {
                // Example with a 10-byte segment: num is 7, so the serial is bytes 4..7, followed
                // by the type byte at 3, the unsigned signal byte at 2 and the voltage byte at 1.
                if (num < 6) return null;
                long sn = CryptoUtil.toLong(Arrays.copyOfRange(resp, num - 3, num + 1));
                num = num - 4;
                byte deviceTypeFromDevice = resp[num--];
                int rssi = (resp[num--]) & 0xFF;
                byte currentVoltage = resp[num--];
                frame = new DeviceEntry(device, rssi, -1, String.valueOf(sn));
                frame.setVoltage(currentVoltage);
                break;
            }
            // Same layout as 0x41, except the signal takes two bytes and a status byte comes
            // before the voltage.
            case 0x42: {
                if (num < 8) return null;
                long sn = CryptoUtil.toLong(Arrays.copyOfRange(resp, num - 3, num + 1));
                num = num - 4;

                byte deviceTypeFromDevice = resp[num--];

                long rssi = CryptoUtil.toLong(Arrays.copyOfRange(resp, num - 1, num + 1));
                num--;
                num--;
                int status = (resp[num--]) & 0xFF;
                byte currentVoltage = resp[num--];
                frame = new DeviceEntry(device, (int) rssi, status, String.valueOf(sn));
                frame.setVoltage(currentVoltage);
                break;
            }
            case 0x43: {
                // This type carries no fields, so signal and status are -1 and the serial is null.
                frame = new DeviceEntry(device, -1, -1, null);
                break;
            }
        }

        if (frame != null)
            frame.setDeviceType(deviceType);

        return frame;
    }


    /**
     * True on OPPO, on any SDK above 23, or on Meizu; the manufacturer match is case-sensitive.
     */
    public static boolean needsLegacyHeader() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.contains("OPPO")) return true;
        else if (android.os.Build.VERSION.SDK_INT > 23) { //6.0以上
            return true;
        } else if (manufacturer.contains("Meizu")) {//魅族
            return true;
        }
        return false;
    }

    /**
     * Bytes 2 onward receive value, so a value longer than 18 bytes throws
     * ArrayIndexOutOfBoundsException; any unused trailing bytes stay zero.
     */
    public static byte[] buildFrame(DeviceEntry frame, byte[] value) {
        byte[] frameBytes = new byte[20];

        if (needsLegacyHeader()) {
            frameBytes[0] = (byte) 0xEE;
        } else {
            frameBytes[0] = (byte) 0xAA;
        }

        frameBytes[1] = frame.getTypeByte();
        for (int n = 0; n < value.length; n++) {
            frameBytes[n + 2] = value[n];
        }

        return frameBytes;
    }

    public static boolean isOppoDevice() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.contains("OPPO")) return true;
        return false;
    }
}
