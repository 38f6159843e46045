/*
 * Holds only a success flag, which EnterResp and ResultResp inherit unchanged.
 */
package com.gprinter.udp;

/**
 * UDP 指令的回复结果
 */
public class Response {
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
