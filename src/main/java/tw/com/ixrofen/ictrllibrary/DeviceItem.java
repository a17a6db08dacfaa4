package tw.com.ixrofen.ictrllibrary;

/**
 * A controller known to the relay, named by its MAC (the BSSID it reported at provisioning).
 */
public class DeviceItem {
    private String deviceMac;

    public DeviceItem(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        return this.deviceMac;
    }
}
