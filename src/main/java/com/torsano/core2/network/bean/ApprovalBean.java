/*
 * Holds one approval record as plain mutable fields: strings for status, room code, identity and
 * document data, an int type and a long validTime. Each of the sixteen fields has a getter and a
 * setter that read or write it directly, with no checks or conversion. Null and any other value
 * pass through unchanged. The fields have package access, so classes in the same package can also
 * use them without the accessors.
 */
package com.torsano.core2.network.bean;

public class ApprovalBean {
    /**
     * Status is a String rather than an enum, so callers must compare it by string content.
     */
    String status;
    String roomCode;
    /**
     * As a primitive, type reads 0 until it is set, and validTime reads 0L until it is set.
     */
    int    type;

    long   validTime;//审核业主的过期时间

    String did;
    String registered;
    String receipt;

    String name;
    String icon;

    String telephone;
    String vtFirst;

    String idPic1;
    String idPic2;
    String idType;
    String idCode;
    String uid;

    public String getDid() {
        return did;
    }

    public String getIcon() {
        return icon;
    }

    public String getIdCode() {
        return idCode;
    }

    public String getIdPic1() {
        return idPic1;
    }

    public String getIdPic2() {
        return idPic2;
    }

    public String getIdType() {
        return idType;
    }

    public String getName() {
        return name;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getRegistered() {
        return registered;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getStatus() {
        return status;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns 0 when no value was ever stored, which a caller cannot tell apart from a real stored
     * zero.
     */
    public long getValidTime() {
        return validTime;
    }

    public String getVtFirst() {
        return vtFirst;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setIdPic1(String idPic1) {
        this.idPic1 = idPic1;
    }

    public void setIdPic2(String idPic2) {
        this.idPic2 = idPic2;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public void setVtFirst(String vtFirst) {
        this.vtFirst = vtFirst;
    }
}
