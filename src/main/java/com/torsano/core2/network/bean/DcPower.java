/*
 * Holds three int values tied to one machine number. Unlike the void setters elsewhere in this
 * package, each setter returns this, so a caller can build an instance in one chained expression.
 */
package com.torsano.core2.network.bean;

import java.io.Serializable;

public class DcPower implements Serializable {

    private int machineNo;
    private int andriodBtPower;
    private int androidWifiPower;

    public int getAndriodBtPower() {
        return andriodBtPower;
    }

    public int getAndroidWifiPower() {
        return androidWifiPower;
    }

    public int getMachineNo() {
        return machineNo;
    }

    /**
     * Returning this allows chaining, for example new
     * DcPower().setMachineNo(1).setAndroidWifiPower(3) yields one object with machineNo 1 and
     * androidWifiPower 3.
     */
    public DcPower setAndriodBtPower(int andriodBtPower) {
        this.andriodBtPower = andriodBtPower;
        return this;
    }

    public DcPower setAndroidWifiPower(int androidWifiPower) {
        this.androidWifiPower = androidWifiPower;
        return this;
    }

    public DcPower setMachineNo(int machineNo) {
        this.machineNo = machineNo;
        return this;
    }
}
