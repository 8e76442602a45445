/*
 * Pairs a code, name and selection flag with a fromTime string and the integer fields tagProperty,
 * valueTotal, valueX, valueY and valueZ, each with a plain getter and setter.
 */
package condition.core.com.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagProperty implements Serializable {

  String code = null;
  String name = null;
  boolean selected = false;
  /**
   * These Gson annotations fix each JSON key to the field's current name, so renaming a field in
   * code keeps its key. The unannotated code, name and selected fields take their keys from their
   * field names under Gson's default naming.
   */
  @SerializedName("fromTime")
  private String fromTime;
  @SerializedName("tagProperty")
  private int tagProperty;
  @SerializedName("valueTotal")
  private int valueTotal;
  @SerializedName("valueX")
  private int valueX;
  @SerializedName("valueY")
  private int valueY;
  @SerializedName("valueZ")
  private int valueZ;

  /**
   * Only code, name and selected are set here; fromTime stays null and the int values stay 0 until
   * their setters run.
   */
  public TagProperty(String code, String name, boolean selected) {
    this.code = code;
    this.name = name;
    this.selected = selected;

  }

  public String getCode() {
    return code;
  }

  public String getFromTime() {
    return fromTime;
  }

  public String getName() {
    return name;
  }

  public int getTagProperty() {
    return tagProperty;
  }

  public int getValueTotal() {
    return valueTotal;
  }

  public int getValueX() {
    return valueX;
  }

  public int getValueY() {
    return valueY;
  }

  public int getValueZ() {
    return valueZ;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setFromTime(String fromTime) {
    this.fromTime = fromTime;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setTagProperty(int tagProperty) {
    this.tagProperty = tagProperty;
  }

  public void setValueTotal(int valueTotal) {
    this.valueTotal = valueTotal;
  }

  public void setValueX(int valueX) {
    this.valueX = valueX;
  }

  public void setValueY(int valueY) {
    this.valueY = valueY;
  }

  public void setValueZ(int valueZ) {
    this.valueZ = valueZ;
  }
}
