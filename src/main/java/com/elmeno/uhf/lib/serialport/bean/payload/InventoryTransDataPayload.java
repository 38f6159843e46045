/*
 * Holds one inventory transfer payload as six sections: round statistics, a tag head, three
 * length-and-data blocks (EPC, XPC, TID) and a finish marker with no content. toBean does not read
 * any bytes. When the parent reports TLVs, it only allocates empty section objects, so every
 * string field stays null until it is set through the section setters. valueOfTLV2Bytes then
 * builds one string by joining the sections' toString results in a fixed order. All six sections
 * must be non-null before it is called.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

public class InventoryTransDataPayload extends AbsPayload {

    /**
     * These six section fields are null on a new object and stay null until toBean runs with TLVs
     * present or a setter supplies them. valueOfTLV2Bytes calls toString on all six.
     */
    Statistics statistics;
    InvTagHead invTagHead;
    TagEPC tagEPC;
    TagXPC tagXPC;
    TagTID tagTID;
    InvFinished invFinished;

    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder sf = new StringBuilder();
        sf.append(statistics.toString()).append(invTagHead.toString()).append(tagEPC.toString())
                .append(tagXPC.toString()).append(tagTID.toString()).append(invFinished.toString());
        return sf.toString();
    }

    @Override
    public void toBean() {
        if (getTLVs() != null) {
            // The sections are inner, non-static classes, so each is created against this payload;
            // code elsewhere needs an enclosing instance to create one.
            statistics = new Statistics();
            invTagHead = new InvTagHead();
            tagEPC = new TagEPC();
            tagXPC = new TagXPC();
            tagTID = new TagTID();
            invFinished = new InvFinished();
        }
    }


    /**
     * Per-round counters and readings, all kept as strings with no parsing, conversion or range
     * checks.
     */
    class Statistics {
        String timestamp;
        String roundCnt;
        String tuningStatus;
        String rssiLogMean;
        String sensitivity;
        String Q;
        String frequency;
        String adc;
        String tagCnt;
        String emptySlotCnt;
        String slotCnt;
        String collisionCnt;
        String preambleErrCnt;
        String crcErrCnt;
        String headerErrCnt;
        String rxCountErrCnt;
        String resendAckCnt;
        String noiseSuspicionCnt;
        String temperature;


        @Override
        public String toString() {
            // Concatenates the 19 fields in declaration order, timestamp first and temperature
            // last, with no separator. The pieces can only be split apart again by a reader that
            // knows each field's width.
            return timestamp +
                    roundCnt +
                    tuningStatus +
                    rssiLogMean +
                    sensitivity +
                    Q +
                    frequency +
                    adc +
                    tagCnt +
                    emptySlotCnt +
                    slotCnt +
                    collisionCnt +
                    preambleErrCnt +
                    crcErrCnt +
                    headerErrCnt +
                    rxCountErrCnt +
                    resendAckCnt +
                    noiseSuspicionCnt +
                    temperature;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getRoundCnt() {
            return roundCnt;
        }

        public void setRoundCnt(String roundCnt) {
            this.roundCnt = roundCnt;
        }

        public String getTuningStatus() {
            return tuningStatus;
        }

        public void setTuningStatus(String tuningStatus) {
            this.tuningStatus = tuningStatus;
        }

        public String getRssiLogMean() {
            return rssiLogMean;
        }

        public void setRssiLogMean(String rssiLogMean) {
            this.rssiLogMean = rssiLogMean;
        }

        public String getSensitivity() {
            return sensitivity;
        }

        public void setSensitivity(String sensitivity) {
            this.sensitivity = sensitivity;
        }

        public String getQ() {
            return Q;
        }

        /**
         * The field is the capitalised Q and the parameter is lower-case, so the plain assignment
         * needs no this qualifier; setAgc below follows the same pattern.
         */
        public void setQ(String q) {
            Q = q;
        }

        public String getFrequency() {
            return frequency;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public String getAdc() {
            return adc;
        }

        public void setAdc(String adc) {
            this.adc = adc;
        }

        public String getTagCnt() {
            return tagCnt;
        }

        public void setTagCnt(String tagCnt) {
            this.tagCnt = tagCnt;
        }

        public String getEmptySlotCnt() {
            return emptySlotCnt;
        }

        public void setEmptySlotCnt(String emptySlotCnt) {
            this.emptySlotCnt = emptySlotCnt;
        }

        public String getSlotCnt() {
            return slotCnt;
        }

        public void setSlotCnt(String slotCnt) {
            this.slotCnt = slotCnt;
        }

        public String getCollisionCnt() {
            return collisionCnt;
        }

        public void setCollisionCnt(String collisionCnt) {
            this.collisionCnt = collisionCnt;
        }

        public String getPreambleErrCnt() {
            return preambleErrCnt;
        }

        public void setPreambleErrCnt(String preambleErrCnt) {
            this.preambleErrCnt = preambleErrCnt;
        }

        public String getCrcErrCnt() {
            return crcErrCnt;
        }

        public void setCrcErrCnt(String crcErrCnt) {
            this.crcErrCnt = crcErrCnt;
        }

        public String getHeaderErrCnt() {
            return headerErrCnt;
        }

        public void setHeaderErrCnt(String headerErrCnt) {
            this.headerErrCnt = headerErrCnt;
        }

        public String getRxCountErrCnt() {
            return rxCountErrCnt;
        }

        public void setRxCountErrCnt(String rxCountErrCnt) {
            this.rxCountErrCnt = rxCountErrCnt;
        }

        public String getResendAckCnt() {
            return resendAckCnt;
        }

        public void setResendAckCnt(String resendAckCnt) {
            this.resendAckCnt = resendAckCnt;
        }

        public String getNoiseSuspicionCnt() {
            return noiseSuspicionCnt;
        }

        public void setNoiseSuspicionCnt(String noiseSuspicionCnt) {
            this.noiseSuspicionCnt = noiseSuspicionCnt;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }
    }

    /**
     * Header fields for one inventoried tag, stored as unparsed strings like the statistics.
     */
    class InvTagHead {
        String slotId;
        String timestamp;
        String antenna;
        String Agc;
        String rssiLogI;
        String rssiLogQ;
        String rssiLinI;
        String rssiLinQ;
        String pc;

        @Override
        public String toString() {
            // Joins the nine fields in declaration order, slotId first and pc last, without
            // separators. The result is the second segment of valueOfTLV2Bytes.
            return slotId +
                    timestamp +
                    antenna +
                    Agc +
                    rssiLogI +
                    rssiLogQ +
                    rssiLinI +
                    rssiLinQ +
                    pc;
        }

        public String getSlotId() {
            return slotId;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getAntenna() {
            return antenna;
        }

        public void setAntenna(String antenna) {
            this.antenna = antenna;
        }

        public String getAgc() {
            return Agc;
        }

        public void setAgc(String agc) {
            Agc = agc;
        }

        public String getRssiLogI() {
            return rssiLogI;
        }

        public void setRssiLogI(String rssiLogI) {
            this.rssiLogI = rssiLogI;
        }

        public String getRssiLogQ() {
            return rssiLogQ;
        }

        public void setRssiLogQ(String rssiLogQ) {
            this.rssiLogQ = rssiLogQ;
        }

        public String getRssiLinI() {
            return rssiLinI;
        }

        public void setRssiLinI(String rssiLinI) {
            this.rssiLinI = rssiLinI;
        }

        public String getRssiLinQ() {
            return rssiLinQ;
        }

        public void setRssiLinQ(String rssiLinQ) {
            this.rssiLinQ = rssiLinQ;
        }

        public String getPc() {
            return pc;
        }

        public void setPc(String pc) {
            this.pc = pc;
        }
    }

    /**
     * A length string paired with a data string. TagXPC and TagTID below have the same two fields
     * and the same toString, and so contribute to valueOfTLV2Bytes in the same way.
     */
    class TagEPC {

        String length;
        String data;

        @Override
        public String toString() {
            // Length comes before data in the joined output. An unset field appears as the text
            // null.
            return length + data;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    class TagXPC {

        String length;
        String data;

        @Override
        public String toString() {
            return length + data;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    class TagTID {

        String length;
        String data;

        @Override
        public String toString() {
            return length + data;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Has no fields. Its toString returns an empty string, so it adds nothing to valueOfTLV2Bytes.
     * The field must still be non-null, because that method calls toString on it.
     */
    class InvFinished {

        /*No payload*/

        @Override
        public String toString() {
            return "";
        }
    }


    /**
     * The section getters return the live objects held in the fields, so changing a field of a
     * returned section changes what valueOfTLV2Bytes produces later.
     */
    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * Passing null to any section setter makes a later valueOfTLV2Bytes call throw, until toBean
     * or another set restores the section.
     */
    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public InvTagHead getInvTagHead() {
        return invTagHead;
    }

    public void setInvTagHead(InvTagHead invTagHead) {
        this.invTagHead = invTagHead;
    }

    public TagEPC getTagEPC() {
        return tagEPC;
    }

    public void setTagEPC(TagEPC tagEPC) {
        this.tagEPC = tagEPC;
    }

    public TagXPC getTagXPC() {
        return tagXPC;
    }

    public void setTagXPC(TagXPC tagXPC) {
        this.tagXPC = tagXPC;
    }

    public TagTID getTagTID() {
        return tagTID;
    }

    public void setTagTID(TagTID tagTID) {
        this.tagTID = tagTID;
    }

    public InvFinished getInvFinished() {
        return invFinished;
    }

    public void setInvFinished(InvFinished invFinished) {
        this.invFinished = invFinished;
    }
}
