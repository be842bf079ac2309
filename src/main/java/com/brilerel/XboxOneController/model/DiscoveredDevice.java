package com.brilerel.XboxOneController.model;

/**
 * A device that answered the SSDP search.
 */
public class DiscoveredDevice {

    private final String friendlyName;
    private final String ipAddress;

    public DiscoveredDevice(String friendlyName, String ipAddress) {
        this.friendlyName = friendlyName;
        this.ipAddress = ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
