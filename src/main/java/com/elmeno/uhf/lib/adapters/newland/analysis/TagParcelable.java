/*
 * Makes a Tag sendable between Android processes by writing its ten string fields to a Parcel and
 * reading them back in the same order, built either from an existing Tag through the copy
 * constructor or from a Parcel through CREATOR.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.os.Parcel;
import android.os.Parcelable;

public class TagParcelable extends Tag implements Parcelable {
    
    public static final Creator<TagParcelable> CREATOR = new Creator<TagParcelable>() {
        @Override
        public TagParcelable createFromParcel(Parcel in) {
            return new TagParcelable(in);
        }
        
        @Override
        public TagParcelable[] newArray(int size) {
            return new TagParcelable[size];
        }
    };
    
    /**
     * Field order here must match writeToParcel exactly, starting with swr; invTimes is neither
     * written nor read, so a rebuilt instance has the default 1.
     */
    protected TagParcelable(Parcel in) {
        swr = in.readString();
        EPC = in.readString();
        TID = in.readString();
        RSSI = in.readString();
        antNum = in.readString();
        freq = in.readString();
        timeStamp = in.readString();
        phaseValueStart = in.readString();
        phaseValueEnd = in.readString();
        embedData = in.readString();
    }
    
    /**
     * Copies every string field from the given Tag; invTimes is not copied and keeps its default
     * of 1.
     */
    public TagParcelable(Tag tag) {
        this.swr = tag.swr;
        this.EPC = tag.EPC;
        this.TID = tag.TID;
        this.RSSI = tag.RSSI;
        this.antNum = tag.antNum;
        this.freq = tag.freq;
        this.timeStamp = tag.timeStamp;
        this.phaseValueStart = tag.phaseValueStart;
        this.phaseValueEnd = tag.phaseValueEnd;
        this.embedData = tag.embedData;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(swr);
        dest.writeString(EPC);
        dest.writeString(TID);
        dest.writeString(RSSI);
        dest.writeString(antNum);
        dest.writeString(freq);
        dest.writeString(timeStamp);
        dest.writeString(phaseValueStart);
        dest.writeString(phaseValueEnd);
        dest.writeString(embedData);
    }
}
