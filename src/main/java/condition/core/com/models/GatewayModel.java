/*
 * Gateway entry with its device name, MAC address and integer status, all readable through
 * getters.
 */
package condition.core.com.models;

public class GatewayModel {
    String deviceName;
    String macAddress;
    int status;

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getStatus() {
        return status;
    }
}
