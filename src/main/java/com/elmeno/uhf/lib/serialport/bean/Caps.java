package com.elmeno.uhf.lib.serialport.bean;

/**
 * Three one-byte capability fields of a channel item, as hex.
 */
public class Caps {
    String first;
    String second;
    String third;

    public Caps(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString() {
        return first + second + third;
    }
}
