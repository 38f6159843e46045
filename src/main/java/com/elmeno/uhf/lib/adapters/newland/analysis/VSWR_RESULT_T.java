package com.elmeno.uhf.lib.adapters.newland.analysis;

/**
 * One antenna reflection report as SWRParcelable reads it.
 */
class VSWR_RESULT_T {
    int frequency_khz;
    short tx_power_cdbm;
    short[] rx_power_adc = new short[5];
    byte antenna;
}
