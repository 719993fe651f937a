package com.misara.cbb.common.cipher.update.sqm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An element of CerStrategyEntity; none of its fields is read, so unknown JSON properties are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CerfileEntity {
}
