/*
 * Carries the fields of one alert as a mutable holder: the id and priority as ints, the timestamp
 * and texts as strings, and three response or sound flags.
 */
package condition.core.com.models;

public class Notification {
  int alertId, alertPriority;
  String alertTimeStamp, notificationMessage, ruleName;
  boolean allowUserRespondToAlert, respondToAlert, soundNotification;

  /**
   * This is the only constructor, so creating an instance requires a Notification argument. The
   * body never reads it, so null is accepted, and each field starts at its Java default (0, null
   * or false) until the setters run.
   */
  public Notification(Notification notification) {
  }

  public int getAlertId() {
    return alertId;
  }

  public int getAlertPriority() {
    return alertPriority;
  }

  /**
   * The timestamp is kept as text exactly as it was set; nothing here parses it or checks its
   * format.
   */
  public String getAlertTimeStamp() {
    return alertTimeStamp;
  }

  public String getNotificationMessage() {
    return notificationMessage;
  }

  public String getRuleName() {
    return ruleName;
  }

  public boolean isAllowUserRespondToAlert() {
    return allowUserRespondToAlert;
  }

  public boolean isRespondToAlert() {
    return respondToAlert;
  }

  public boolean isSoundNotification() {
    return soundNotification;
  }

  public void setAlertId(int alertId) {
    this.alertId = alertId;
  }

  public void setAlertPriority(int alertPriority) {
    this.alertPriority = alertPriority;
  }

  public void setAlertTimeStamp(String alertTimeStamp) {
    this.alertTimeStamp = alertTimeStamp;
  }

  public void setAllowUserRespondToAlert(boolean allowUserRespondToAlert) {
    this.allowUserRespondToAlert = allowUserRespondToAlert;
  }

  public void setNotificationMessage(String notificationMessage) {
    this.notificationMessage = notificationMessage;
  }

  public void setRespondToAlert(boolean respondToAlert) {
    this.respondToAlert = respondToAlert;
  }

  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }

  public void setSoundNotification(boolean soundNotification) {
    this.soundNotification = soundNotification;
  }
}
