package com.sunmi.externalprinterlibrary2.style;

import java.nio.charset.StandardCharsets;

/**
 * 打印机支持的编码格式有ASCII MBCS_GB18030等。默认是ASCII
 */
public enum EncodeType {
    // US-ASCII（ANSI X3.4-1968）字符集
    ASCII(StandardCharsets.US_ASCII.toString()),
    // 中国大陆GB18030-2005里的字符编码方式
    GB18030("gb18030"),
    // BIG5（Big-5） 繁体中文（台湾、香港地区等）的中文字符编码方式
    BIG5("big5"),
    // Shift JIS（Ｓｈｉｆｔ　ＪｉＳ） JIS标准日文字符编码方式，是在日本国内及日文系统（例如Windows的日文版）最常用的编码方式
    SHIFT_JIS("SHIFT_JIS"),
    // 日本電子情報技術産業協会（JEIDA）对JIS制定的日文编码方式JIS X 0208另行定义的汉字编码方式
    JIS_0208("EUC-JP"),
    // 朝鲜KSC5601标准的韩文字符编码方式，是在韩国国内和韩文操作系统（例如韩语版本的Windows）较为常用的一种编码
    KSC_5601("KSC5601"),
    // Universal Character Set + Transformation Format — 8-bit
    UTF_8(StandardCharsets.UTF_8.toString());

    /**
     * getType returns the charset name; for example ASCII gives "US-ASCII" and UTF_8 gives
     * "UTF-8", through StandardCharsets.
     */
    private String type;
    EncodeType(String type) {
        this.type = type;
    }
    /**
     * Returns the name string only; no Charset is resolved here.
     */
    public String getType() {
        return type;
    }
}
