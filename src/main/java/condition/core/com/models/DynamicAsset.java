/*
 * Holds one asset's state as plain fields, with a getter and setter for each and no logic beyond
 * storing and returning values. Implementing Serializable lets an instance be written out with
 * Java serialization, which carries every field, including names, flags and position. No setter
 * validates or converts its argument, so any int, any string or null is stored exactly as given.
 */
package condition.core.com.models;

import java.io.Serializable;

public class DynamicAsset implements Serializable {
  /**
   * Package-private, so classes in this package can read and write these fields directly without
   * going through the setters. An int that was never set reads as 0, and the getters can't tell
   * that apart from a value explicitly set to 0. posX and posY hold whole numbers only.
   */
  int assetId, posX, posY, tagType, location, zoneType,
        zone, category, type, model, workflowStatus,
        parStatus, rtlsSublocation, sublocationStatus, ownership;
  /**
   * These start as null and stay null until their setter runs, so callers of getAssetName,
   * getIconUrl or getMacAddress should expect null.
   */
  String assetName, iconUrl, macAddress;
  /**
   * All five flags default to false, so a new instance reads as not active, not charging, not
   * selected and not deleted until each is set.
   */
  boolean human, active, charging, selected, deleted;

  public int getAssetId() {
    return assetId;
  }

  public String getAssetName() {
    return assetName;
  }

  public int getCategory() {
    return category;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public int getLocation() {
    return location;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public int getModel() {
    return model;
  }

  public int getOwnership() {
    return ownership;
  }

  public int getParStatus() {
    return parStatus;
  }

  public int getPosX() {
    return posX;
  }

  public int getPosY() {
    return posY;
  }

  public int getRtlsSublocation() {
    return rtlsSublocation;
  }

  public int getSublocationStatus() {
    return sublocationStatus;
  }

  public int getTagType() {
    return tagType;
  }

  public int getType() {
    return type;
  }

  public int getWorkflowStatus() {
    return workflowStatus;
  }

  public int getZone() {
    return zone;
  }

  public int getZoneType() {
    return zoneType;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isCharging() {
    return charging;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public boolean isHuman() {
    return human;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setAssetId(int assetId) {
    this.assetId = assetId;
  }

  public void setAssetName(String assetName) {
    this.assetName = assetName;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public void setCharging(boolean charging) {
    this.charging = charging;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public void setHuman(boolean human) {
    this.human = human;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setLocation(int location) {
    this.location = location;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setModel(int model) {
    this.model = model;
  }

  public void setOwnership(int ownership) {
    this.ownership = ownership;
  }

  public void setParStatus(int parStatus) {
    this.parStatus = parStatus;
  }

  public void setPosX(int posX) {
    this.posX = posX;
  }

  public void setPosY(int posY) {
    this.posY = posY;
  }

  public void setRtlsSublocation(int rtlsSublocation) {
    this.rtlsSublocation = rtlsSublocation;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setSublocationStatus(int sublocationStatus) {
    this.sublocationStatus = sublocationStatus;
  }

  public void setTagType(int tagType) {
    this.tagType = tagType;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setWorkflowStatus(int workflowStatus) {
    this.workflowStatus = workflowStatus;
  }

  public void setZone(int zone) {
    this.zone = zone;
  }

  public void setZoneType(int zoneType) {
    this.zoneType = zoneType;
  }
}
