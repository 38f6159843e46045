package com.elmeno.uhf.lib.serialport.bean.message;

/**
 * A reader frame: built from its fields as hex text, or read back from received bytes.
 */
public interface IMessage {
    String bean2Msg();

    void msg2Bean(byte[] bytes);
}
