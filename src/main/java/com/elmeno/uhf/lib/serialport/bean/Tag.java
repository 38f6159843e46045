/*
 * Represents a tag read, identified by its EPC and TID strings, with an inventory count that
 * starts at 1. A nested builder creates instances from EPC and TID alone.
 */
package com.elmeno.uhf.lib.serialport.bean;

import java.util.Objects;

public class Tag {
    String EPC;
    String TID;
    int invTimes = 1;

    public int getInvTimes() {
        return invTimes;
    }

    public void setInvTimes(int invTimes) {
        this.invTimes = invTimes;
    }

    /**
     * Equality and hashCode use only EPC and TID, so two reads of the same tag with different
     * invTimes compare equal. Null fields are allowed because Objects.equals and Objects.hash
     * accept them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        return Objects.equals(EPC, tag.EPC) && Objects.equals(TID, tag.TID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(EPC, TID);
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

        /**
         * invTimes is not set here, so built tags keep the default count of 1.
         */
        public Tag build() {
            Tag tag = new Tag();
            tag.setEPC(EPC);
            tag.setTID(TID);
            return tag;
        }
    }
}
