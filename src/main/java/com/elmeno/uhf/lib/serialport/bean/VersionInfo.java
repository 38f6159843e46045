package com.elmeno.uhf.lib.serialport.bean;

/**
 * One version entry as hex: the 64-byte content, its valid part and the one-byte length.
 */
public class VersionInfo {
    String validContent;
    String contentLen;
    String content;

    public void setValidContent(String validContent) {
        this.validContent = validContent;
    }

    public void setContentLen(String contentLen) {
        this.contentLen = contentLen;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content + contentLen;
    }
}
