/*
 * Serializable record of one discovered lock. It holds the transport object (the connectors cast
 * it to BluetoothDevice or String SSID), the signal strength, retry count and address, plus the
 * command, status, voltage and type bytes set after creation.
 */
package com.torsano.accesscontrol2.lock.model;

import java.io.Serializable;

public class DeviceEntry implements Serializable {
    /**
     * Both counters default to -1 until set by the constructor.
     */
    private int signalStrength = -1;
    private int retryCount = -1;
    private Object device;
    private String address;
    /**
     * Boxed Byte, so commandCode and statusCode stay null until set.
     */
    public Byte commandCode;
    public Byte  statusCode;
    private byte voltage;
    private byte deviceType;

    public DeviceEntry(Object device,int signalStrength, int retryCount, String address) {
        this.device = device;
        this.signalStrength=  signalStrength;
        this.retryCount = retryCount;
        this.address = address;

    }

    public Byte getStatusCode() {
        return statusCode;
    }

    public void setCommandCode(byte commandCode) {
        this.commandCode = commandCode;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }


    public void setStatusCode(Byte statusCode) {
        this.statusCode = statusCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public String getAddress() {
        return address;
    }

    public Object getDevice() {
        return device;
    }

    public Byte getCommandCode() {
        return commandCode;
    }

    public void setVoltage(byte voltage) {
        this.voltage = voltage;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getTypeByte() {
        return deviceType;
    }
}
