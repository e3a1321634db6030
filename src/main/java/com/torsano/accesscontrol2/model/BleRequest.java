/*
 * Request subclass that buildBle creates for Bluetooth channel 1.
 */
package com.torsano.accesscontrol2.model;

public class BleRequest extends AccessRequest {

}
