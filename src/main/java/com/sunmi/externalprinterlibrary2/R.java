package com.sunmi.externalprinterlibrary2;

/**
 * This class provides R references for the SDK.
 *
 */
public final class R {

    private R() {
    }
}
