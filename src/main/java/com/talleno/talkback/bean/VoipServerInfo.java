/*
 * Read-only holder for one server answer. It has no setters, and every getter returns its field as
 * received, with port and transport kept as strings.
 */
package com.talleno.talkback.bean;

/**
 * The intercom server's answer to query_voipserverinfo: the SIP server of an area and the transport
 * it takes ("0" TCP, anything else UDP).
 */
public class VoipServerInfo {
    private boolean isSuccess;
    private String voipServerIp;
    private String voipServerPort;
    private String transportType;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getVoipServerIp() {
        return voipServerIp;
    }

    public String getVoipServerPort() {
        return voipServerPort;
    }

    public String getTransportType() {
        return transportType;
    }
}
