/*
 * Wraps each given string in a SecurityConfig, keeping the order and any duplicates.
 */
package com.zenrora.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 一组按顺序排列的 {@link ConfigAttribute}
 */
public class ConfigAttributeDefinition {

    private final List<ConfigAttribute> configAttributes = new ArrayList<ConfigAttribute>();

    public ConfigAttributeDefinition(String[] attributes) {
        // A null array throws NullPointerException; an empty one gives an empty definition.
        for (String attribute : attributes) {
            configAttributes.add(new SecurityConfig(attribute));
        }
    }

    public Collection<ConfigAttribute> getConfigAttributes() {
        // Returns the live internal list, so changes made by callers alter this definition.
        return configAttributes;
    }

    @Override
    public String toString() {
        return configAttributes.toString();
    }
}
