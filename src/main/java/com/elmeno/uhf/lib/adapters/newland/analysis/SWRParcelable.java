/*
 * Decodes a binary antenna-measurement record into four display strings (frequency, antenna
 * number, return loss and VSWR) and carries them between Android processes as a Parcelable.
 * onCustomData fills the fields from raw bytes, and the Parcel constructor and writeToParcel move
 * the same four strings in a fixed order. Until onCustomData accepts a record, every field is
 * null.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmeno.uhf.lib.PubFunc;

public class SWRParcelable implements Parcelable {
    /**
     * Coefficients of a fifth-degree polynomial, highest power first: entry i multiplies the
     * reading raised to the power 5 - i in onCustomData.
     */
    static final double[] swr_fac = new double[]{
            6.045906060476250e-12,
            -1.046873136698087e-08,
            6.819862723682632e-06,
            -2.066184626781256e-03,
            3.281724461271851e-01,
            -2.986635936689919e+01,
    };
    
    String freq;
    String antNum;
    String rl;
    String vSwr;

    public String getFreq() {
        return freq;
    }

    public String getAntNum() {
        return antNum;
    }

    public String getRl() {
        return rl;
    }

    public String getvSwr() {
        return vSwr;
    }

    public SWRParcelable() {
    }
    
    public static final Creator<SWRParcelable> CREATOR = new Creator<SWRParcelable>() {
        @Override
        public SWRParcelable createFromParcel(Parcel in) {
            return new SWRParcelable(in);
        }
        
        @Override
        public SWRParcelable[] newArray(int size) {
            return new SWRParcelable[size];
        }
    };
    
    /**
     * Reads the strings in exactly the order writeToParcel writes them; changing one order without
     * the other swaps fields on the receiving side.
     */
    protected SWRParcelable(Parcel in) {
        freq = in.readString();
        antNum = in.readString();
        rl = in.readString();
        vSwr = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(freq);
        parcel.writeString(antNum);
        parcel.writeString(rl);
        parcel.writeString(vSwr);
    }
    
    /**
     * Expects at least 17 bytes: a 4-byte frequency at offset 0, a 2-byte transmit power at offset
     * 4, five 2-byte readings from offset 6, and the antenna byte at offset 16, which is read
     * straight from the array. A record whose frequency or power is zero leaves every field
     * unchanged.
     */
    public void onCustomData(byte[] bData) {
        VSWR_RESULT_T result = new VSWR_RESULT_T();
        result.frequency_khz = PubFunc.Bytes4Int_LE(bData, 0); // 频点，单位KHz
        result.tx_power_cdbm = PubFunc.Bytes2Short_LE(bData, 4); // 发射功率 //实际是dbm的100倍
        if (result.frequency_khz != 0 && result.tx_power_cdbm != 0) {
            int index =6;
            for(int i=0;i<5;i++){//5x2
                result.rx_power_adc[i] = PubFunc.Bytes2Short_LE(bData, index);
                index+=2;
            }
            result.antenna = bData[index]; // 当前工作天线
            double user_setup_txpwr_dBm = result.tx_power_cdbm / 100.0; // 实际设置发射
            // 功率
            if (result.rx_power_adc[4] > 650)
                result.rx_power_adc[4] = 650;
            // Only the fifth reading, capped at 650 just above, feeds the polynomial; the other
            // four are decoded but not used here.
            double sum = 0.0;
            double user_rxpwr_dBm;
            
            for (int i = 0; i < 6; i++) {
                sum += swr_fac[i] * Math.pow(result.rx_power_adc[4], 5 - i);
            }
            
            user_rxpwr_dBm = sum + 11.0 - 30.0;
            // With both powers in dBm the ratio reduces to 10^((sum + 11 - tx)/20), so rl below
            // equals tx - sum - 11. Example: tx_power_cdbm 3000 gives 30.0; with sum 1.0 the ratio
            // is about 0.126, rl is "18.00" and vSwr is 1.126/0.874, "1.29".
            double ok_vdc_one_mV = Math.sqrt(Math.pow(10.0, user_rxpwr_dBm / 10.0) /
                    Math.pow(10.0, (user_setup_txpwr_dBm - 30.0) / 10.0));
            double swr = -20 * Math.log10(ok_vdc_one_mV);
            
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            rl = String.format("%.2f", swr);// log to dbm
            vSwr = String.format("%.2f", (1 + ok_vdc_one_mV) / (1 - ok_vdc_one_mV));
            antNum = result.antenna + "";
            freq = result.frequency_khz + "";
        }
    }
    
    @Override
    public String toString() {
        return "{" +
                "freq='" + freq + '\'' +
                ", antNum='" + antNum + '\'' +
                ", rl='" + rl + '\'' +
                ", vSwr='" + vSwr + '\'' +
                '}';
    }
}
