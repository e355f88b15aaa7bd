/*
 * Gender values, with UNSPECIFIED as a third option beside male and female.
 */
package com.belnonix.model.local;

public enum Gender {
    MALE, FEMALE, UNSPECIFIED
}
