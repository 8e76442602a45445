/*
 * Stores one alert record as text fields plus two flags, with a getter and setter per field. Every
 * value, including severity, timestamp and response time, is a String, so nothing here sorts,
 * compares or parses them; callers that need numbers or dates must convert them.
 */
package condition.core.com.models;

public class NotificationModel {
  /**
   * All of these start as null. The class has only the implicit no-argument constructor, so a
   * record is filled through the setters one at a time, and any field that is not set stays null.
   */
  String alertHistoryIDP, alertRuleName, alertSeverity, alertTimeStamp, locationName, name,
    responderName, responseTime, sublocationName, zoneName;
  /**
   * Both flags default to false, so a record that was never set reads as not closed and not
   * responded to.
   */
  boolean closed, responseToAlert;

  public String getAlertHistoryIDP() {
    return alertHistoryIDP;
  }

  public String getAlertRuleName() {
    return alertRuleName;
  }

  public String getAlertSeverity() {
    return alertSeverity;
  }

  public String getAlertTimeStamp() {
    return alertTimeStamp;
  }

  public String getLocationName() {
    return locationName;
  }

  public String getName() {
    return name;
  }

  public String getResponderName() {
    return responderName;
  }

  /**
   * Returns the stored string as is; no unit or format is applied here.
   */
  public String getResponseTime() {
    return responseTime;
  }

  public String getSublocationName() {
    return sublocationName;
  }

  public String getZoneName() {
    return zoneName;
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean isResponseToAlert() {
    return responseToAlert;
  }

  public void setAlertHistoryIDP(String alertHistoryIDP) {
    this.alertHistoryIDP = alertHistoryIDP;
  }

  public void setAlertRuleName(String alertRuleName) {
    this.alertRuleName = alertRuleName;
  }

  public void setAlertSeverity(String alertSeverity) {
    this.alertSeverity = alertSeverity;
  }

  public void setAlertTimeStamp(String alertTimeStamp) {
    this.alertTimeStamp = alertTimeStamp;
  }

  public void setClosed(boolean closed) {
    this.closed = closed;
  }

  public void setLocationName(String locationName) {
    this.locationName = locationName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setResponderName(String responderName) {
    this.responderName = responderName;
  }

  public void setResponseTime(String responseTime) {
    this.responseTime = responseTime;
  }

  public void setResponseToAlert(boolean responseToAlert) {
    this.responseToAlert = responseToAlert;
  }

  public void setSublocationName(String sublocationName) {
    this.sublocationName = sublocationName;
  }

  public void setZoneName(String zoneName) {
    this.zoneName = zoneName;
  }
}
