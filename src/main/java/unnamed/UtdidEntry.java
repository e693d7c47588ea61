/*
 * A mutable holder of device identity values with no logic of its own: each field has a plain
 * getter and setter, and nothing here checks that checkSum matches the other fields. The strings
 * start as null and the two longs as 0 until they are set.
 */
package unnamed;

/**
 * The device identity: utdid, phone ids, when it was made, and a checksum over all of them
 * (DeviceIdGenerator.computeId).
 */
public class UtdidEntry {
    private String imei;
    private String deviceId;
    private long createTimestamp;
    private String imsi;
    private String utdid;
    private long checkSum;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getUtdid() {
        return utdid;
    }

    public void setUtdid(String utdid) {
        this.utdid = utdid;
    }

    public long getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(long checkSum) {
        this.checkSum = checkSum;
    }
}
