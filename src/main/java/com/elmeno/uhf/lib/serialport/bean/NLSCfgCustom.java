/*
 * Holds a custom configuration as seven string fields: six single-character flags followed by a
 * 26-character reserve. It is built either field by field or by slicing one 32-character string,
 * and toString joins the fields back in the same order.
 */
package com.elmeno.uhf.lib.serialport.bean;

public class NLSCfgCustom {
    private String enOTP;
    private String enPwm;
    private String enCycleTrig;
    private String idxCodingAndCoding;
    private String logLevel;
    private String incRoundStatistics;
    private String reserve;

    public NLSCfgCustom(String enOTP, String enPwm, String enCycleTrig,
                        String idxCodingAndCoding, String logLevel,
                        String incRoundStatistics, String reserve) {
        this.enOTP = enOTP;
        this.enPwm = enPwm;
        this.enCycleTrig = enCycleTrig;
        this.idxCodingAndCoding = idxCodingAndCoding;
        this.logLevel = logLevel;
        this.incRoundStatistics = incRoundStatistics;
        this.reserve = reserve;
    }

    /**
     * cfg needs at least 32 characters or substring throws StringIndexOutOfBoundsException.
     * Anything past index 31 is dropped, so toString returns only the first 32 characters.
     */
    public NLSCfgCustom(String cfg) {
        this.enOTP = cfg.substring(0, 1);
        this.enPwm = cfg.substring(1, 2);
        this.enCycleTrig = cfg.substring(2, 3);
        this.idxCodingAndCoding = cfg.substring(3, 4);
        this.logLevel = cfg.substring(4, 5);
        this.incRoundStatistics = cfg.substring(5, 6);
        this.reserve = cfg.substring(6, 32);
    }

    @Override
    public String toString() {
        return enOTP + enPwm + enCycleTrig + idxCodingAndCoding + logLevel + incRoundStatistics + reserve ;
    }
}
