/*
 * Holds one solution's descriptive fields as strings and keeps one shared instance reachable
 * through a static getter. getInstance creates the shared object on its first call and returns
 * that same object afterward, so any code that sets fields on it changes what every later caller
 * sees.
 */
package condition.core.com.models;

import java.io.Serializable;

public class SolutionModel implements Serializable {

  /**
   * This field is public and mutable, so any code can replace it or set it back to null. After it
   * is set to null, the next getInstance call builds a fresh instance with every field null.
   * Because it is static, it is not written out when an instance is serialized.
   */
  public static SolutionModel userInstance = null;
  String created, createdAt, description, image, iotplan, id, moduleId, moduleName, name,
    solutionId, solutionName, updatedAt, validFrom, validTo;

  /**
   * The constructor stays public, so separate instances can still be created alongside the shared
   * one.
   */
  public static SolutionModel getInstance() {
    if (userInstance == null) {
      userInstance = new SolutionModel();
    }
    return userInstance;
  }

  public String getCreated() {
    return created;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public String getDescription() {
    return description;
  }

  public String getImage() {
    return image;
  }

  public String getIotplan() {
    return iotplan;
  }

  /**
   * The accessor pair get_id and set_id reads and writes the field named id.
   */
  public String get_id() {
    return id;
  }

  public String getModuleId() {
    return moduleId;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getName() {
    return name;
  }

  public String getSolutionId() {
    return solutionId;
  }

  public String getSolutionName() {
    return solutionName;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public String getValidFrom() {
    return validFrom;
  }

  public String getValidTo() {
    return validTo;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setIotplan(String iotplan) {
    this.iotplan = iotplan;
  }

  public void set_id(String _id) {
    this.id = _id;
  }

  public void setModuleId(String moduleId) {
    this.moduleId = moduleId;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSolutionId(String solutionId) {
    this.solutionId = solutionId;
  }

  public void setSolutionName(String solutionName) {
    this.solutionName = solutionName;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setValidFrom(String validFrom) {
    this.validFrom = validFrom;
  }

  public void setValidTo(String validTo) {
    this.validTo = validTo;
  }
}
