/*
 * Holds a register address and value as hex strings. toBean fills them from two consecutive bytes
 * of the raw payload content, once the parent reports TLVs. The nested builder instead sets them
 * from caller-supplied strings and attaches the raw bytes without decoding them. valueOfTLV2Bytes
 * joins address then value.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class RegisterPayload extends AbsPayload {
    private static final String TAG = RegisterPayload.class.getSimpleName();

    String address;
    String value;

    @Override
    public String valueOfTLV2Bytes() {
        StringBuilder sf = new StringBuilder();
        sf.append(address)
                .append(value);
        return sf.toString();
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }



    @Override
    public void toBean() {
        if (getTLVs() != null) {
            this.address = HexUtil.byte2HexString(payLoadContent[tl]);
            this.value = HexUtil.byte2HexString(payLoadContent[tl + 1]);
            Log.i(TAG, String.format("address:%s,value:%s,originByte:%s", address, value, HexUtil.bytes2HexString(payLoadContent)));
        }
    }

    public static final class RegisterBuilder {
        private int tl;
        private byte[] originByte;
        private String address;
        private String value;

        private RegisterBuilder() {
        }

        public static RegisterBuilder aRegister() {
            return new RegisterBuilder();
        }


        public RegisterBuilder withOriginByte(byte[] originByte) {
            this.originByte = originByte;
            return this;
        }

        public RegisterBuilder withTl(int tl) {
            this.tl = tl;
            return this;
        }

        public RegisterBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public RegisterBuilder withValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Copies the builder's raw bytes, address and value into a new payload without calling
         * toBean. The address and value therefore come only from withAddress and withValue.
         */
        public RegisterPayload build() {
            RegisterPayload register = new RegisterPayload();

            register.setPayLoadContent(originByte);

            register.setAddress(address);
            register.setValue(value);
            return register;
        }
    }
}
