/*
 * Three render modes, plain constants carrying no data of their own.
 */
package com.sunmi.externalprinterlibrary2.style;

public enum RenderType {
    OVERWRITE,OR,XOR
}
