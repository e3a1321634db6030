/*
 * Holds the access data for one device: identifier, names, Wi-Fi settings, a token, two power
 * levels, a list of DcPower entries and a doorValid list. It can be built empty, from the uid
 * only, or from every scalar field at once. After construction, the remaining fields are read and
 * written through plain accessors without checks. doorValid has no getter or setter here and is
 * only cleared, by resetDoorValid.
 */
package com.torsano.core2.network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 开门权限信息
 */
public class Permission implements Serializable {
    //标识符
    private String uid;

    //设备名称
    private String bname;

    //版本号
    private String hwver;

    //WIFI密码
    private String wpassword;
    //WIFI 端口
    private int wport;
    //WIFI ssid
    private String wssid;
    //登录凭证
    private String token;

    /**
     * Both power levels read 0 unless they are passed to the full constructor or set later.
     */
    private int wifiPower;
    private int bluetoothPower;

    /**
     * Each entry carries its own machineNo, so one Permission can hold values for several
     * machines.
     */
    private List<DcPower> dcPower;
    private String showName;
    private String showTelephone;

    private List<Object> doorValid;

    public Permission() {
    }

    /**
     * Sets every scalar field but leaves dcPower and doorValid null, so callers must treat an
     * absent list as possible.
     */
    public Permission(String uid, String bname, String hwver, String wpassword, int wport, String wssid, String token,
                      int wifiPower, int bluetoothPower, String showName, String showTelephone) {
        this.uid = uid;
        this.bname = bname;
        this.hwver = hwver;
        this.wpassword = wpassword;
        this.wport = wport;
        this.wssid = wssid;
        this.token = token;
        this.wifiPower = wifiPower;
        this.bluetoothPower = bluetoothPower;
        this.showName = showName;
        this.showTelephone = showTelephone;
    }

    /**
     * Only uid is filled, so the other strings stay null and wport and both power levels stay 0.
     */
    public Permission(String uid) {
        this.uid = uid;
    }

    public int getBluetoothPower() {
        return bluetoothPower;
    }

    public String getBname() {
        return bname;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public List<DcPower> getDcPower() {
        return dcPower;
    }

    public String getHwver() {
        return hwver;
    }

    public String getShowName() {
        return showName;
    }

    public String getShowTelephone() {
        return showTelephone;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public int getWifiPower() {
        return wifiPower;
    }

    public String getWpassword() {
        return wpassword;
    }

    public int getWport() {
        return wport;
    }

    public String getWssid() {
        return wssid;
    }

    /**
     * Holds this instance's monitor while nulling the list, so it waits for any other synchronized
     * method running on the same object.
     */
    public synchronized void resetDoorValid(){
        doorValid = null;
    }

    public void setBluetoothPower(int bluetoothPower) {
        this.bluetoothPower = bluetoothPower;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public void setDcPower(List<DcPower> dcPower) {
        this.dcPower = dcPower;
    }

    public void setHwver(String hwver) {
        this.hwver = hwver;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowTelephone(String showTelephone) {
        this.showTelephone = showTelephone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWifiPower(int wifiPower) {
        this.wifiPower = wifiPower;
    }

    public void setWpassword(String wpassword) {
        this.wpassword = wpassword;
    }

    public void setWport(int wport) {
        this.wport = wport;
    }

    public void setWssid(String wssid) {
        this.wssid = wssid;
    }
}
