/*
 * A mutable record that Jackson binds for one task property: a task id with a property name and
 * its value, exposed through plain getters and setters.
 */
package com.misara.cbb.common.cipher.update;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra JSON fields are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendTaskInfoEntity {

  private String taskId;
  private String propertyName;
  private String propertyValue;

  public String getTaskId() {
    return taskId;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public String getPropertyValue() {
    return propertyValue;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }

  public void setPropertyValue(String propertyValue) {
    this.propertyValue = propertyValue;
  }
}
