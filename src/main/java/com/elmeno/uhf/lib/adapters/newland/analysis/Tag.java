/*
 * Holds one decoded inventory read as strings (EPC, TID, signal, antenna, frequency, timestamp,
 * phase values, embedded data and an SWR payload) plus a read counter. Identity rests on EPC and
 * TID alone, which lets the pool in TagsPool treat repeat reads of one tag as a single entry even
 * when other fields differ. Fields are package-private so the parcelable subclass can copy them
 * directly, and TagBuilder gives a shortcut for instances with only EPC and TID set.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.Objects;

public class Tag {
    String EPC;
    String TID;
    String RSSI;
    String antNum;
    String embedData;
    String freq;
    String timeStamp;
    String phaseValueStart;
    String phaseValueEnd;

    /**
     * Starts at 1 for a fresh read; TagsPool raises it on the pooled instance each time an equal
     * tag is read again.
     */
    int invTimes = 1;
    
    public int getInvTimes() {
        return invTimes;
    }
    
    public void setInvTimes(int invTimes) {
        this.invTimes = invTimes;
    }
    
    /**
     * Compares only EPC and TID, with two nulls counting as equal, so RSSI, antenna, invTimes and
     * the rest never affect equality; because getClass must match, a TagParcelable never equals a
     * plain Tag with the same EPC and TID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            System.out.println("same object instance");
            return true;
        }

        if (o == null || getClass() != o.getClass()) return false;
        
        Tag tag = (Tag) o;
        if (Objects.equals(EPC, tag.EPC) && Objects.equals(TID, tag.TID)) {
            return true;
        }
        return false ;
    }
    
    /**
     * Hashes the same two fields equals compares, keeping the contract hash-based collections rely
     * on; changing one method without the other breaks lookups.
     */
    @Override
    public int hashCode() {
        return Objects.hash(EPC, TID);
    }

    /**
     * 用于接收天线驻波值
     */
    String swr;
    
    public String getSwr() {
        return swr;
    }
    
    public void setSwr(String swr) {
        this.swr = swr;
    }
    
    public String getEPC() {
        return EPC;
    }
    
    public void setEPC(String EPC) {
        this.EPC = EPC;
    }
    
    public String getTID() {
        return TID;
    }
    
    public void setTID(String TID) {
        this.TID = TID;
    }
    
    public String getRSSI() {
        return RSSI;
    }
    
    public void setRSSI(String RSSI) {
        this.RSSI = RSSI;
    }
    
    public String getAntNum() {
        return antNum;
    }
    
    public void setAntNum(String antNum) {
        this.antNum = antNum;
    }
    
    public String getFreq() {
        return freq;
    }
    
    public void setFreq(String freq) {
        this.freq = freq;
    }
    
    public String getTimeStamp() {
        return timeStamp;
    }
    
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPhaseValueStart() {
        return phaseValueStart;
    }
    
    public void setPhaseValueStart(String phaseValueStart) {
        this.phaseValueStart = phaseValueStart;
    }
    
    public String getPhaseValueEnd() {
        return phaseValueEnd;
    }
    
    public void setPhaseValueEnd(String phaseValueEnd) {
        this.phaseValueEnd = phaseValueEnd;
    }
    
    public String getEmbedData() {
        return embedData;
    }
    
    public void setEmbedData(String embedData) {
        this.embedData = embedData;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "EPC='" + EPC + '\'' +
                ", TID='" + TID + '\'' +
                ", RSSI='" + RSSI + '\'' +
                ", antNum='" + antNum + '\'' +
                ", freq='" + freq + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", phaseValueStart='" + phaseValueStart + '\'' +
                ", phaseValueEnd='" + phaseValueEnd + '\'' +
                ", embedData='" + embedData + '\'' +
                ", invTimes=" + invTimes +
                ", swr='" + swr + '\'' +
                '}';
    }

    /**
     * Produces a Tag with only EPC and TID set; every other field stays null and invTimes stays 1.
     */
    public static final class TagBuilder {
        private String EPC;
        private String TID;
        
        private TagBuilder() {
        }
        
        public static TagBuilder aTag() {
            return new TagBuilder();
        }
        
        public TagBuilder withEPC(String EPC) {
            this.EPC = EPC;
            return this;
        }
        
        public TagBuilder withTID(String TID) {
            this.TID = TID;
            return this;
        }
        
        public Tag build() {
            Tag tag = new Tag();
            tag.setEPC(EPC);
            tag.setTID(TID);
            return tag;
        }
    }
}
