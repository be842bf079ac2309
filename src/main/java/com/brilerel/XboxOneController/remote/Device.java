/*
 * Holds what is known about one discovered console. The constructor copies its fields out of a
 * discovery response, adds the address supplied by the caller, starts the state as AVAILABLE and
 * builds a CryptoContext from the console's certificate. There are no setters, so the values never
 * change after construction.
 */
package com.brilerel.XboxOneController.remote;

import com.brilerel.XboxOneController.remote.common.SGString;
import com.brilerel.XboxOneController.remote.connection.CryptoContext;
import com.brilerel.XboxOneController.remote.enums.DeviceFlags;
import com.brilerel.XboxOneController.remote.enums.DeviceState;
import com.brilerel.XboxOneController.remote.enums.DeviceType;
import com.brilerel.XboxOneController.remote.messaging.discovery.DiscoveryMessageResponse;

import java.security.cert.X509Certificate;
import java.util.List;

public class Device {
    private String address;
    private DeviceType deviceType;
    private SGString consoleName;
    private String liveId;
    private SGString uuid;
    private List<DeviceFlags> deviceFlagsList;
    private DeviceState deviceState;
    private CryptoContext crypto;
    private X509Certificate cert;

    /**
     * Only address comes from the caller and not from the response; every other field is stored as
     * the response's getters return it.
     */
    public Device(DiscoveryMessageResponse discoveryMessageResponse, String address) {
        this.address = address;
        this.deviceFlagsList = discoveryMessageResponse.getDeviceFlagsList();
        this.deviceType = discoveryMessageResponse.getDeviceType();
        this.consoleName = discoveryMessageResponse.getConsoleName();
        this.uuid = discoveryMessageResponse.getUuid();
        this.cert = discoveryMessageResponse.getCertificate();
        this.liveId = discoveryMessageResponse.getLiveId();
        // Every new Device starts as AVAILABLE, and nothing in this class changes the state later.
        this.deviceState = DeviceState.AVAILABLE;
        // The crypto context is built last because it needs the certificate assigned just above.
        this.crypto = new CryptoContext(cert);
    }

    public String getAddress() {
        return address;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public SGString getConsoleName() {
        return consoleName;
    }

    public String getLiveId() {
        return liveId;
    }

    public SGString getUuid() {
        return uuid;
    }

    public List<DeviceFlags> getDeviceFlagsList() {
        return deviceFlagsList;
    }

    public X509Certificate getCert() {
        return cert;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public CryptoContext getCrypto() {
        return crypto;
    }

    @Override
    public String toString() {
        // consoleName and uuid are dereferenced for their values, so both must be non-null here;
        // crypto is printed through its own toString.
        return "Device{" +
                " address='" + address + '\'' +
                ", deviceType=" + deviceType +
                ", consoleName=" + consoleName.getValue() +
                ", liveId='" + liveId + '\'' +
                ", uuid=" + uuid.getValue() +
                ", deviceFlagsList=" + deviceFlagsList +
                ", deviceState=" + deviceState +
                ", crypto=" + crypto +
                '}';
    }
}
