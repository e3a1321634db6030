/*
 * Static helpers that convert between big-endian integers, byte arrays and hex text, and that
 * encrypt a door command with a key chosen by its command type. encrypt XORs every byte of the
 * shared key with cmdType and runs AES over the payload, so the lock and the SDK only produce
 * matching ciphertext when both start from the same key and cmdType.
 */
package com.torsano.accesscontrol2.bluetooth;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字节、十六进制转换及开门指令加密工具。
 * 整数按大端字节序存放。
 */
public final class CryptoUtil {

    /**
     * 门锁与SDK共用的16字节密钥，门锁下发的指令字节与之逐字节异或后作为本次的AES密钥。
     */
    private static final byte[] SHARED_KEY = "door-open-key-01".getBytes();

    private CryptoUtil() {
    }

    /**
     * 大端字节转无符号整数，例如 {0x00, 0x01, 0x02} 得 258。
     */
    public static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension, so byte 0xFF adds 255 and not -1. Example:
            // {0x01, 0xFF} gives 1, then (1 << 8) | 255 = 511. With more than eight bytes the
            // leading ones are shifted out of the long.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * 4字节单元号转整数，与intToBytes互逆。
     */
    public static long bytesToLong(byte[] bytes) {
        // Accepts any length, not only four. A negative int comes back as its unsigned value:
        // intToBytes(-1) gives four 0xFF bytes, which read back as 4294967295.
        return toLong(bytes);
    }

    public static byte[] intToBytes(int value) {
        // Unsigned shifts put the top byte first: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // Parts are copied in argument order; a null part throws NullPointerException on
            // part.length.
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public static byte[] hexToBytes(String hex) {
        // Two hex digits per byte, upper or lower case. Integer division drops an odd trailing
        // digit, so "ABC" gives the single byte 0xAB, and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt("FF", 16) gives 255, and the byte cast turns that into -1 with the same bit
            // pattern.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Uppercase, two digits per byte; %X formats a negative Byte as its unsigned value, so
            // -1 prints as "FF" and 10 as "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }

    /**
     * AES/ECB/NoPadding：16字节明文得16字节密文，可放进20字节的蓝牙包。
     *
     * @param cmdType 门锁下发的指令字节，决定本次密钥
     * @param payload 16字节明文
     */
    public static byte[] encrypt(byte cmdType, byte[] payload) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Every key byte is XORed with the same cmdType, so cmdType 0 leaves the shared key as it
        // is and each of the 256 byte values gives a different key.
        byte[] key = new byte[SHARED_KEY.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (SHARED_KEY[i] ^ cmdType);
        }
        // NoPadding makes doFinal throw IllegalBlockSizeException unless the payload length is a
        // multiple of 16; ECB encrypts each 16-byte block on its own, and a new Cipher per call
        // means concurrent calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(payload);
    }
}
