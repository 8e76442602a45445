/*
 * Read-only snapshot of one asset's condition: sensor readings, power figures, usage time, motion
 * state, battery level and several on/off flags. Every field has a getter and none has a setter,
 * so this class gives code outside the package no way to change a value.
 */
package condition.core.com.models;

public class ConditionModel {
    int assetIDP;
    int batteryLevel;
    String assetName;
    /**
     * The sensor readings are kept as strings, so units and formatting arrive as supplied and are
     * not converted here.
     */
    String temperature;
    String humidity;
    String pressure;
    String rms;
    /**
     * The power figures are doubles, while usage and total time are whole minutes.
     */
    double powerRate;
    double powerCapacityKW;
    int usageMinutes;
    int totalMinutes;
    int motionStatus;
    String lastUpdatedOn;
    boolean active;
    boolean content;
    boolean contentTag;
    boolean serviceEmail;
    /**
     * These four flags show which sensors are configured for the asset; they are separate from the
     * reading strings above.
     */
    boolean temperatureConfigured;
    boolean humidityConfigured;
    boolean pressureConfigured;
    boolean vibrationConfigured;

    public int getAssetIDP() {
        return assetIDP;
    }

    public String getAssetName() {
        return assetName;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public int getMotionStatus() {
        return motionStatus;
    }

    public double getPowerCapacityKW() {
        return powerCapacityKW;
    }

    public double getPowerRate() {
        return powerRate;
    }

    public String getPressure() {
        return pressure;
    }

    public String getRms() {
        return rms;
    }

    public String getTemperature() {
        return temperature;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public int getUsageMinutes() {
        return usageMinutes;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isContent() {
        return content;
    }

    public boolean isContentTag() {
        return contentTag;
    }

    public boolean isHumidityConfigured() {
        return humidityConfigured;
    }

    public boolean isPressureConfigured() {
        return pressureConfigured;
    }

    public boolean isServiceEmail() {
        return serviceEmail;
    }

    public boolean isTemperatureConfigured() {
        return temperatureConfigured;
    }

    public boolean isVibrationConfigured() {
        return vibrationConfigured;
    }
}
