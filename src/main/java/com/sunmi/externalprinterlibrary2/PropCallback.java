package com.sunmi.externalprinterlibrary2;

/**
 * This interface defines callbacks for returns related to prop
 *
 */
public interface PropCallback {
    /**
     * Receives the requested value as a string, such as the serial number or model from Print.
     */
    void onProperty(String prop);
}
