/*
 * Mutable record for one widget data item: identifiers, display values such as color, icon source
 * and name, status, dwell and quantity figures held as strings, a list of AssetDwell entries, and
 * a highlight flag. Getters and setters read and write fields directly, with no parsing, copying
 * or validation.
 */
package condition.core.com.models;

import java.util.ArrayList;

public class WidgetData {
    /**
     * String fields start as null because the class has no constructor or defaults.
     */
    String typeNo;
    String typeid;
    String models;
    String color;
    String duration;
    String currentStatus;
    String subLocation;
    String dwellTime;
    String currentQuantity;
    String restQuantity;
    String iconSrc;
    /**
     * Numeric-looking values such as count and the quantities are strings, so callers parse them
     * and handle null themselves.
     */
    String count;
    String name;
    String widgetId;
    /**
     * The list is shared by reference: the setter keeps the caller's list and the getter hands
     * back that same object, so edits through either side show up in both.
     */
    ArrayList<AssetDwell> attributes;
    /**
     * Defaults to false until setHighlited is called.
     */
    boolean highlited;

    /**
     * Returns null if setAttributes was never called.
     */
    public ArrayList<AssetDwell> getAttributes() {
        return attributes;
    }

    public String getColor() {
        return color;
    }

    public String getCount() {
        return count;
    }

    public String getCurrentQuantity() {
        return currentQuantity;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public String getDuration() {
        return duration;
    }

    public String getDwellTime() {
        return dwellTime;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public String getModels() {
        return models;
    }

    public String getName() {
        return name;
    }

    public String getRestQuantity() {
        return restQuantity;
    }

    public String getSubLocation() {
        return subLocation;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public boolean isHighlited() {
        return highlited;
    }

    public void setAttributes(ArrayList<AssetDwell> attributes) {
        this.attributes = attributes;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCurrentQuantity(String currentQuantity) {
        this.currentQuantity = currentQuantity;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDwellTime(String dwellTime) {
        this.dwellTime = dwellTime;
    }

    public void setHighlited(boolean highlited) {
        this.highlited = highlited;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public void setModels(String models) {
        this.models = models;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRestQuantity(String restQuantity) {
        this.restQuantity = restQuantity;
    }

    public void setSubLocation(String subLocation) {
        this.subLocation = subLocation;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }
}
