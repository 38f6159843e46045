/*
 * Compresses a byte array into zlib format at the best compression level using JZlib and returns
 * the complete compressed bytes. Closing the ZOutputStream finishes the stream before the bytes
 * are taken. An IOException is printed and then rethrown.
 */
package com.printer.sdk2;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ZlibCompressor {

    public static byte[] compress(byte[] data) throws IOException {
        try {
            ByteArrayOutputStream bops = new ByteArrayOutputStream();
            ZOutputStream zos = new ZOutputStream(bops, JZlib.Z_BEST_COMPRESSION);
            DataOutputStream dos = new DataOutputStream(zos);
            dos.write(data);
            dos.flush();
            zos.close();

            byte[] result = bops.toByteArray();
            bops.flush();
            bops.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
