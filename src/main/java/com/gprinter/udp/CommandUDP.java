/*
 * Subclasses supply the bytes to send and turn a timed reply into a Response.
 */
package com.gprinter.udp;

/**
 * 一条 UDP 配置指令：要发送的字节，以及对回复的解析
 */
public abstract class CommandUDP {

    public abstract byte[] getCommand();

    public abstract Response resolveResponseData(long time, byte[] data);
}
