package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;

/**
 * Splits one message of inventory data into its TLVs, each kept whole (type, length, value).
 */
public interface ITLVsSplitRule {
    ArrayList<byte[]> splitTLVs(byte[] invData);
}
