/*
 * Holds one channel item as pieces of hex text and joins them back in field order. The builder
 * takes the fields one call at a time, and build() copies them into a new item.
 */
package com.elmeno.uhf.lib.serialport.bean;

/**
 * One 12-byte channel item as hex: frequency 4 bytes, two Caps of 3 bytes, rfu1 and rfu2 1 byte each.
 */
public class ChannelListItem {
    String freq;
    Caps caps1;
    Caps caps2;
    String rfu1;
    String rfu2;

    @Override
    public String toString() {
        // The joining order is freq, caps1, caps2, rfu1, rfu2, so the text matches the item's byte
        // order. A field that was never set prints as "null".
        return freq + caps1 + caps2 + rfu1 + rfu2;
    }

    public static final class ChannelListItemBuilder {
        private String freq;
        private Caps caps1;
        private Caps caps2;
        private String rfu1;
        private String rfu2;

        /**
         * Private, so a builder can only be had from aChannelListItem().
         */
        private ChannelListItemBuilder() {
        }

        public static ChannelListItemBuilder aChannelListItem() {
            return new ChannelListItemBuilder();
        }

        public ChannelListItemBuilder withFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public ChannelListItemBuilder withCaps1(Caps caps1) {
            this.caps1 = caps1;
            return this;
        }

        public ChannelListItemBuilder withCaps2(Caps caps2) {
            this.caps2 = caps2;
            return this;
        }

        public ChannelListItemBuilder withRfu1(String rfu1) {
            this.rfu1 = rfu1;
            return this;
        }

        public ChannelListItemBuilder withRfu2(String rfu2) {
            this.rfu2 = rfu2;
            return this;
        }

        /**
         * Each call makes a new item, so one builder can produce several items. Fields that were
         * not set stay null.
         */
        public ChannelListItem build() {
            ChannelListItem item = new ChannelListItem();
            item.freq = freq;
            item.caps1 = caps1;
            item.caps2 = caps2;
            item.rfu1 = rfu1;
            item.rfu2 = rfu2;
            return item;
        }
    }
}
