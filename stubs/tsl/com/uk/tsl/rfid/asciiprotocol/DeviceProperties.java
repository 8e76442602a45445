// Stand-in for TSL's ASCII protocol library DeviceProperties: the reader's carrier power limits in dBm.
package com.uk.tsl.rfid.asciiprotocol;

public class DeviceProperties
{
    public static final DeviceProperties DEVICE_DEFAULTS = new DeviceProperties(10, 29);

    private final int minimumCarrierPower;
    private final int maximumCarrierPower;

    private DeviceProperties(int minimumCarrierPower, int maximumCarrierPower)
    {
        this.minimumCarrierPower = minimumCarrierPower;
        this.maximumCarrierPower = maximumCarrierPower;
    }

    public int getMinimumCarrierPower()
    {
        return minimumCarrierPower;
    }

    public int getMaximumCarrierPower()
    {
        return maximumCarrierPower;
    }
}
