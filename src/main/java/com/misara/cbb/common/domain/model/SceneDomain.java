/*
 * Maps one scene name to the domains it covers, read from the scene-domain JSON list with unknown
 * properties ignored.
 */
package com.misara.cbb.common.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Objects;

/**
 * 场景对应的Domain
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SceneDomain {

    private String scene;

    private List<String> domains;

    /**
     * Equality and hashing both use scene and domains with null-safe comparison, so the same scene
     * with a different domain list is a different object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SceneDomain that = (SceneDomain) o;
        // Domains compare as lists, so the same names in another order make the objects unequal.
        return Objects.equals(scene, that.scene) && Objects.equals(domains, that.domains);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scene, domains);
    }

    public String getScene() {
        return scene;
    }

    public List<String> getDomains() {
        return domains;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }
}
