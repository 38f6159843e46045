// Stand-in for the UHF reader SDK's custom-region bean (vendor AAR, not served): the channel spacing as the reader stores it.
package com.ubx.usdk.bean;

public class CustomRegionBean {
    public int[] FreSpace;
}
