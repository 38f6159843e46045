/*
 * Holds the four parts of a version number as hex text, set one by one. toString joins them from
 * major to nano with no separator, and a part that was never set prints as "null".
 */
package com.elmeno.uhf.lib.serialport.bean;

/**
 * A version number as four one-byte hex parts.
 */
public class VersionNumber {
    String major;
    String minor;
    String micro;
    String nano;

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setMicro(String micro) {
        this.micro = micro;
    }

    public void setNano(String nano) {
        this.nano = nano;
    }

    @Override
    public String toString() {
        return major + minor + micro + nano;
    }
}
