package com.printer.sdk2.command.zpl;

/**
 * ^GF image data as hex (ASCII) or zlib + base64 (Z64).
 */
public enum BitmapDataFormat {
    ASCII, COMPRESS
}
