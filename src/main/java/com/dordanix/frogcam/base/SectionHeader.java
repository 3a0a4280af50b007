package com.dordanix.frogcam.base;

/** A section header row of a list, with its text. */
public class SectionHeader {

    private final String value;

    public SectionHeader(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
