/*
 * Mutable bag of widget settings, every one held as a string, with one plain getter and setter per
 * field. It mixes display values (location, zone, color, chart type, axis labels), threshold and
 * unit values, and control values (id, type, default, label, required flag, values). No method
 * converts, validates or links fields, so callers must parse numbers and flags themselves.
 */
package condition.core.com.models;

public class WidgetAttributes {

    String location;
    String zone;
    String color;
    /**
     * The count is stored as text; a caller must parse it and handle null or non-numeric values.
     */
    String noOfAssets;
    String highlightedWhen;
    String ownership;
    String temperatureAsset;
    String unit;
    /**
     * Both thresholds are strings, so nothing here ensures the low value is below the high one or
     * that either is numeric.
     */
    String lowThreshold;
    String highThreshold;
    String chartType;
    String xAxisLabel;
    String yAxisLabel;
    String controlId;
    String attributeType;
    String controlType;
    String defaultValue;
    String label;
    /**
     * Yes/no settings such as this one and isRequired are strings, not booleans, so any text
     * including null is accepted and callers decide how to read it.
     */
    String isGetDataFromDB;
    String isRequired;
    /**
     * Stored as one string; nothing here splits or checks it.
     */
    String values;
    String asset;
    /**
     * Every field starts null, since the class sets no defaults and has only the implicit
     * constructor.
     */
    String assetAttribute;

    public String getAsset() {
        return asset;
    }

    public String getAssetAttribute() {
        return assetAttribute;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public String getChartType() {
        return chartType;
    }

    public String getColor() {
        return color;
    }

    public String getControlId() {
        return controlId;
    }

    public String getControlType() {
        return controlType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getHighThreshold() {
        return highThreshold;
    }

    public String getHighlightedWhen() {
        return highlightedWhen;
    }

    public String getIsGetDataFromDB() {
        return isGetDataFromDB;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public String getLabel() {
        return label;
    }

    public String getLocation() {
        return location;
    }

    public String getLowThreshold() {
        return lowThreshold;
    }

    public String getNoOfAssets() {
        return noOfAssets;
    }

    public String getOwnership() {
        return ownership;
    }

    public String getTemperatureAsset() {
        return temperatureAsset;
    }

    public String getUnit() {
        return unit;
    }

    public String getValues() {
        return values;
    }

    public String getZone() {
        return zone;
    }

    /**
     * The lower-case x after get follows bean naming for a property whose second letter is upper
     * case, so property-based mappers see the name xAxisLabel.
     */
    public String getxAxisLabel() {
        return xAxisLabel;
    }

    public String getyAxisLabel() {
        return yAxisLabel;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setAssetAttribute(String assetAttribute) {
        this.assetAttribute = assetAttribute;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setHighThreshold(String highThreshold) {
        this.highThreshold = highThreshold;
    }

    public void setHighlightedWhen(String highlightedWhen) {
        this.highlightedWhen = highlightedWhen;
    }

    public void setIsGetDataFromDB(String isGetDataFromDB) {
        this.isGetDataFromDB = isGetDataFromDB;
    }

    public void setIsRequired(String isRequired) {
        this.isRequired = isRequired;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLowThreshold(String lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public void setNoOfAssets(String noOfAssets) {
        this.noOfAssets = noOfAssets;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    public void setTemperatureAsset(String temperatureAsset) {
        this.temperatureAsset = temperatureAsset;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Setters store the value given, including null, and overwrite any earlier value without
     * checks.
     */
    public void setxAxisLabel(String xAxisLabel) {
        this.xAxisLabel = xAxisLabel;
    }

    public void setyAxisLabel(String yAxisLabel) {
        this.yAxisLabel = yAxisLabel;
    }
}
