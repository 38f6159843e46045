// Stand-in for the UHF reader SDK's inventory parameters (vendor AAR, not served): which memory an inventory reads with each tag.
package com.ubx.usdk.bean;

public class RfidParameter {
    /** 0 single-step, 1 continuous. */
    public int IvtType = 1;
    /** Bank read with each tag: 0 none, 1 EPC, 2 TID, 3 user. */
    public int Memory = 2;
    public int WordPtr = 0;
    public int Session = 0;
    /** Words read with each tag. */
    public int Length = 4;
}
