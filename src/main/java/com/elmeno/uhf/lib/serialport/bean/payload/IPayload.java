package com.elmeno.uhf.lib.serialport.bean.payload;

/**
 * A frame payload: builds its value as hex text and parses its TLV content into fields.
 */
public interface IPayload {
    String valueOfTLV2Bytes();

    void toBean();
}
