/*
 * A ConfigAttribute holding one string, compared by that string, with null allowed.
 */
package com.zenrora.security;

/**
 * 以一个字符串表示的 {@link ConfigAttribute}
 */
public class SecurityConfig implements ConfigAttribute {

    private final String attribute;

    public SecurityConfig(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getAttribute() {
        return attribute;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets subclasses compare equal to a SecurityConfig with the same string.
        if (!(o instanceof SecurityConfig)) {
            return false;
        }
        String other = ((SecurityConfig) o).attribute;
        return null == attribute ? null == other : attribute.equals(other);
    }

    @Override
    public int hashCode() {
        // A null attribute hashes to 0, matching equals, which treats two nulls as equal.
        return null == attribute ? 0 : attribute.hashCode();
    }

    @Override
    public String toString() {
        return attribute;
    }
}
