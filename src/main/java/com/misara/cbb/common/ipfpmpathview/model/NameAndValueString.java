/*
 * Lombok @Data generates the accessors, and equals and hashCode over both fields; unknown JSON
 * properties are skipped.
 */
package com.misara.cbb.common.ipfpmpathview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * One extended parameter of UniResID: a name and its value, equal by value.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NameAndValueString {
    private String name;

    private String value;
}
