/*
 * Source-retained int constants choosing the transport that SunmiPrinterManager searches on or
 * stops searching.
 */
package com.sunmi.externalprinterlibrary2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Interface definition for search method.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SearchMethod {
    int USB = 1000;
    int LAN = 2000;
    int BT = 3000;
}
