/*
 * Holds one status row as mutable fields: names, status texts and a date as strings, and
 * quantities and ids as ints. The getters and setters only store and return values, so nothing
 * here relates the quantities to each other or derives a status from them.
 */
package condition.core.com.models;

public class ParStatusModel {
  /**
   * These default to null. parCurrentStatusDate is a plain string, so its format is whatever the
   * setter received.
   */
  String assetTypeName, currentStatus, locationName, modelName, parCurrentStatusDate, parName,
    wfStatus, zoneName;
  /**
   * Each defaults to 0 when unset. The int setters accept any value, including negatives, and no
   * check keeps currentQty within parQty or currentReplQty within replParQty.
   */
  int currentQty, currentReplQty, parQty, parStatusId, preferenceType, referenceId, replParQty, zoneId;

  public String getAssetTypeName() {
    return assetTypeName;
  }

  public int getCurrentQty() {
    return currentQty;
  }

  public int getCurrentReplQty() {
    return currentReplQty;
  }

  public String getCurrentStatus() {
    return currentStatus;
  }

  public String getLocationName() {
    return locationName;
  }

  public String getModelName() {
    return modelName;
  }

  public String getParCurrentStatusDate() {
    return parCurrentStatusDate;
  }

  public String getParName() {
    return parName;
  }

  public int getParQty() {
    return parQty;
  }

  public int getParStatusId() {
    return parStatusId;
  }

  public int getPreferenceType() {
    return preferenceType;
  }

  public int getReferenceId() {
    return referenceId;
  }

  public int getReplParQty() {
    return replParQty;
  }

  public String getWfStatus() {
    return wfStatus;
  }

  public int getZoneId() {
    return zoneId;
  }

  public String getZoneName() {
    return zoneName;
  }

  public void setAssetTypeName(String assetTypeName) {
    this.assetTypeName = assetTypeName;
  }

  /**
   * Stores the count as given and leaves any comparison with getParQty to the caller. For example,
   * currentQty 3 and parQty 5 are just two unrelated numbers here.
   */
  public void setCurrentQty(int currentQty) {
    this.currentQty = currentQty;
  }

  public void setCurrentReplQty(int currentReplQty) {
    this.currentReplQty = currentReplQty;
  }

  public void setCurrentStatus(String currentStatus) {
    this.currentStatus = currentStatus;
  }

  public void setLocationName(String locationName) {
    this.locationName = locationName;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public void setParCurrentStatusDate(String parCurrentStatusDate) {
    this.parCurrentStatusDate = parCurrentStatusDate;
  }

  public void setParName(String parName) {
    this.parName = parName;
  }

  public void setParQty(int parQty) {
    this.parQty = parQty;
  }

  public void setParStatusId(int parStatusId) {
    this.parStatusId = parStatusId;
  }

  public void setPreferenceType(int preferenceType) {
    this.preferenceType = preferenceType;
  }

  public void setReferenceId(int referenceId) {
    this.referenceId = referenceId;
  }

  public void setReplParQty(int replParQty) {
    this.replParQty = replParQty;
  }

  public void setWfStatus(String wfStatus) {
    this.wfStatus = wfStatus;
  }

  public void setZoneId(int zoneId) {
    this.zoneId = zoneId;
  }

  public void setZoneName(String zoneName) {
    this.zoneName = zoneName;
  }
}
