// Stand-in for the GPrinter SDK's printer language (vendor SDK, not served): the values the project uses.
package com.gprinter.utils;

public enum Command {
    TSC
}
