// Stand-in for the GPrinter SDK's connection kind (vendor SDK, not served): the values the project uses.
package com.gprinter.utils;

public enum ConnMethod {
    USB, WIFI
}
