package com.elmeno.uhf.lib.serialport.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hexadecimal conversion.
 * Byte to string conversions produce lowercase hex digits; string to byte conversions accept both cases.
 */
public class HexUtil {

    private static final String TAG = HexUtil.class.getSimpleName();
    /**
     * Method that performs hex decoding of a char array.
     */
    public static byte[] decodeHex(char[] data) {
        int len = data.length;
        // The odd-length check sits outside the try, so it throws, while an illegal character
        // makes the method return null. A null array throws NullPointerException.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        try {
            byte[] out = new byte[len >> 1];
            // two characters form the hex value.
            for (int i = 0, j = 0; j < len; i++) {
                int f = toDigit(data[j], j) << 4;
                j++;
                f = f | toDigit(data[j], j);
                j++;
                // Example: the characters "c8" give 12 << 4 | 8 = 200, stored as (byte)0xc8.
                out[i] = (byte) (f & 0xFF);
            }
            return out;
        } catch (Exception error) {
            return null;
        }
    }
    /**
     * Method that returns the integer value of a character according to
     * Character.digit().
     *
     * @param c     The character to convert to hex
     * @param index The index to include in the illegal character exception
     * @return The integer value of a valid hex number
     * @throws Exception Thrown if the character is not a valid hex
     */
    protected static int toDigit(char c, int index) throws Exception {
        int digit = Character.digit(c, 16);
        if (digit == -1) {
            throw new Exception("Illegal hexadecimal character " + c + " at index " + index);
        }
        return digit;
    }

    /**
     * Returns hex strings for bytes.
     * @param data byte to be converted
     * @return c8
     */
    public static final String byte2HexString(byte data) {
        // The result always has two characters, e.g. 0x0a gives "0a".
        return bytes2HexString(new byte[] {data});
    }

    /**
     * Returns hexadecimal strings for byte arrays.
     * @param bytes bytes array
     * @return c8daaaaa
     */
    public static final String bytes2HexString(byte[] bytes) {
        // Null and empty arrays both return null, not an empty string.
        if (bytes != null && bytes.length > 0) {
            StringBuffer sb = new StringBuffer(bytes.length);
            String sTemp;
            for (int i = 0; i < bytes.length; i++) {
                // Masking prevents sign extension, so (byte)0xc8 gives "c8" and not "ffffffc8".
                // toHexString drops the leading zero, so 0x05 becomes "5" and is padded to "05".
                sTemp = Integer.toHexString(0xFF & bytes[i]);
                if (sTemp.length() < 2)
                    sb.append(0);
                sb.append(sTemp);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Hexadecimal strings are converted to byte arrays.
     * @param hexString Hexadecimal strings
     * @return Byte arrays
     */
    public static final byte[] hex2bytes(String hexString) {
        // Every call logs its input at info level.
        Log.i(TAG, "hex2bytes: "+hexString);
        if(hexString == null) return null;
        char[] hexs = hexString.toCharArray();
        byte[] bytes = new byte[hexString.length() / 2];
        int n = hexString.length();
        // Each character pair gives one byte, so an odd length throws
        // ArrayIndexOutOfBoundsException on the last pair, and a non-hex pair throws
        // NumberFormatException. Example: "ff" parses to 255 and is stored as -1.
        for (int i = 0, j = 0; i < n; i += 2, j++) {
            String item_hex = "" + hexs[i] + hexs[i + 1];
            int value = Integer.parseInt(item_hex, 16) & 0xFF;
            bytes[j] = new Integer(value).byteValue();
        }
        return bytes;
    }

    /**
     * Return a byte by hex string.
     * @param item Hexadecimal strings
     * @return byte
     */
    public static final byte hex2byte(String item) {
        // Only the first byte is returned. Null input gives -128, the same value as "80", so the
        // two cannot be told apart.
        byte[] bytes = hex2bytes(item);
        if(bytes != null) return bytes[0];
        return -0x80;//fallback value for a null input
    }

    /**
     * Returns int, add 0 before data
     * @param data byte
     * @return int
     */
    public static int byte2int(byte data) {
        // The result lies in 0..255, e.g. (byte)0xc8 gives 200.
        return bytes2int(new byte[] {data});
    }

    /**
     * Returns the unsigned int value of a big-endian byte array.
     * @param data Bytes array
     */
    public static int bytes2int(byte[] data) {
        if(data == null) {
            return 0;
        }
        int result = 0;
        for(byte b: data){
            // Example: {0x01, 0x02} gives 258. With more than four bytes the leading bytes shift
            // out, and four bytes with the top bit set give a negative int.
            result = (result << 8) + (b & 0xFF);
        }
        return result;
    }
    /*
     * Converts an integer to a length 2 byte array (large end)
     */
    public static byte[] intTo2Bytes(int value) {
        // Only the low 16 bits are kept: 0x1234 gives {0x12, 0x34}, and 70000 (0x11170) gives
        // {0x11, 0x70}.
        byte[] result = new byte[2];
        result[1] = (byte) (value & 0xFF);
        result[0] = (byte) ((value>>8) & 0xFF);
        return result;
    }

    /*
     * Converts an integer to a length of 4 bytes array (large end)
     */
    public static byte[] intTo4Bytes(int value) {
        // Example: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
        byte[] result = new byte[4];
        result[3] = (byte) (value & 0xFF);
        result[2] = (byte) ((value>>8) & 0xFF);
        result[1] = (byte) ((value>>16) & 0xFF);
        result[0] = (byte) ((value>>24) & 0xFF);
        return result;
    }

    /*
     * Converts an integer to a small end of a byte array with a length of 4
     * @param value Integer values to be converted
     * @return  4 bytes array (small end)
     */
    public static byte[] intTo4BytesLittleEndian(int value) {
        // Example: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
        byte[] result = new byte[4];
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) ((value>>8) & 0xFF);
        result[2] = (byte) ((value>>16) & 0xFF);
        result[3] = (byte) ((value>>24) & 0xFF);
        return result;
    }

    /*
     * Converts an integer to a small end of a length 2 byte array
     * @param value Integer values to be converted
     * @return 2 bytes array (small end)
     */
    public static byte[] intTo2BytesLittleEndian(int value) {
        // Only the low 16 bits are kept: 0x1234 gives {0x34, 0x12}.
        byte[] result = new byte[2];
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) ((value>>8) & 0xFF);
        return result;
    }

    /** Byte array is currently assumed to be a small end
     * Assume data array is maximum length, return -1, error
     * or
     * 返回表示无字节的输入为0
     * @param data original
     */
    public static int littleEndian4BytesToInt(byte[] data){
        if (data==null) return 0;
        // Arrays of up to four bytes are accepted, e.g. {0x34, 0x12} gives 4660. The -1 for
        // oversize input equals the value of {0xff, 0xff, 0xff, 0xff}, so -1 alone does not signal
        // an error.
        if(data.length>4)return -1;
        int value=0;
        for(int i=0;i<data.length;i++) {
            value |= (((int)data[i])&0xFF )<< (8*i);
        }
        return value;
    }

    /**
     * Sets the highest bit of the first byte, reusing the existing bytes.
     * @param data The original
     */
    public static byte[] setHighest1(byte[] data){
        // The caller's array is changed in place and the same reference returned, e.g. {0x12}
        // becomes {0x92}. A non-null empty array throws.
        if (data!=null) {
            System.out.println((byte) 0x80);
            data[0] = (byte)((byte) 0x80 | data[0]);
        }
        return data;
    }

    public static String int2ByteStr(int content){
        // Only the low 8 bits survive: 300 (0x12c) gives "2c".
        return HexUtil.byte2HexString(HexUtil.intToByte(content));
    }

    public static byte intToByte(int content){
        // Values above 127 wrap to negative, e.g. 255 gives -1.
        return (byte)(content&0xff);
    }

    /**
     * Split byte arrays by separator symbol, split into corresponding byte arrays.
     * @param bytes The original byte arrays to be split
     * @param delimiters Split by separators, note that if the delimiter is a string, split by separators as closely as possible. There may be other errors
     * @return Byte arrays list
     */
    public static List<byte[]> splitBytes(byte[] bytes, byte[]... delimiters) {

        if(bytes!=null) {
            String content = HexUtil.bytes2HexString(bytes);
            System.out.println("bytes is "+content);
        }
        if(delimiters != null){
            for(byte[] delimiter: delimiters){
                System.out.println("delimiter " + HexUtil.bytes2HexString(delimiter)
                        + " asc is " + new String(delimiter));
            }
        }
        // Delimiters are tried in argument order, and the first match at a position wins. Each
        // delimiter needs at least one byte. Adjacent delimiters yield an empty piece, and a
        // leading one yields an empty first piece. Example: {0x01, 0x0d, 0x02} split on {0x0d}
        // gives [{0x01}, {0x02}]. Null bytes give an empty list.
        List<byte[]> resultList = new ArrayList<>();
        int start = 0;
        int i = 0;

        // scanning advances one byte at a time and skips past a matched delimiter
        while (bytes != null && i < bytes.length) {
            for (byte[] delimiter : delimiters) {
                if (bytes[i] == delimiter[0]) {
                    boolean isMatch = true;
                    for (int j = 1; j < delimiter.length; j++) {
                        if (i + j >= bytes.length || bytes[i + j] != delimiter[j]) {
                            isMatch = false;
                            break;
                        }
                    }
                    if (isMatch) {
                        resultList.add(Arrays.copyOfRange(bytes, start, i));
                        start = i + delimiter.length;
                        i = start - 1;
                        break;
                    }
                }
            }
            i++;
        }
        // The bytes after the last delimiter form the final piece. If the input ends with a
        // delimiter, start equals the length and no empty piece is added.
        if (bytes != null && start < bytes.length) {
            resultList.add(Arrays.copyOfRange(bytes, start, bytes != null ? bytes.length : 0));
        }
        return resultList;
    }

    /**
     * Split byte arrays into multiple byte arrays by the specified numeric value. Each of the new byte arrays split, including this delimiter itself
     * @param bytes The original byte arrays you want to split
     * @param delimiters Delimiters need to split byte arrays
     * @return Split byte arrays
     */
    public static List<byte[]> splitBytesWithDelimiters(byte[] bytes, byte[]... delimiters) {
        // Same scan as splitBytes, but each piece keeps its delimiter at the end: {0x01, 0x0d,
        // 0x02} gives [{0x01, 0x0d}, {0x02}]. The bytes argument must not be null.
        List<byte[]> resultList = new ArrayList<>();
        int start = 0;
        int i = 0;
        // scanning advances one byte at a time and skips past a matched delimiter
        while (i < bytes.length) {
            for (byte[] delimiter : delimiters) {
                if (bytes[i] == delimiter[0]) {
                    boolean isMatch = true;
                    for (int j = 1; j < delimiter.length; j++) {
                        if (i + j >= bytes.length || bytes[i + j] != delimiter[j]) {
                            isMatch = false;
                            break;
                        }
                    }
                    if (isMatch) {
                        resultList.add(Arrays.copyOfRange(bytes, start, i + delimiter.length));
                        start = i + delimiter.length;
                        i = start - 1;
                        break;
                    }
                }
            }
            i++;
        }
        if (start < bytes.length) {
            resultList.add(Arrays.copyOfRange(bytes, start, bytes.length));
        }
        return resultList;
    }

    public static boolean isArrayEmpty(byte[] to_check) {
        if(to_check==null || to_check.length<=0)return true;
        return false;
    }

    /**
     * Reverses the order of byte arrays.
     * @param inputByteArray
     * @return Reversed byte arrays
     */
    public static byte[] reverseByteOrder(byte[] inputByteArray) {
        // Returns a new array and leaves the input unchanged. Null input throws.
        byte[] outputByteArray = new byte[inputByteArray.length];
        for (int i = 0; i < inputByteArray.length; i++) {
            outputByteArray[i] = inputByteArray[inputByteArray.length - i - 1];
        }
        return outputByteArray;
    }

    /**
     * Reverses the order of byte arrays.
     * @param inputByteArray
     * @param switchOrder     true: Unchanged;
     * false: Reverse
     * @return Reversed byte arrays
     */
    public static byte[] reverseByteOrder(byte[] inputByteArray, boolean switchOrder){
        // With true, the same reference is returned rather than a copy, so later changes to the
        // result reach the caller's array.
        if(switchOrder){
            return inputByteArray;
        }else{
            return reverseByteOrder(inputByteArray);
        }
    }

    /**
     * Sums the unsigned values of all bytes of the given arrays and returns the sum
     * as a 4-byte big-endian array.
     *
     * @param values byte arrays whose bytes are summed
     * @return 4 bytes array (large end)
     */
    public static byte[] addItemTo4Bytes(byte[]...values) {
        // Bytes count as unsigned: {0xff, 0xff} and {0x02} sum to 512, giving {0x00, 0x00, 0x02,
        // 0x00}. The int sum overflows only after about 8.4 million bytes of 0xff.
        int sum=0;
        for(byte[] va: values){
            for(byte v: va){
                sum+=((int)v & 0xFF );
            }
        }
        byte[] result = new byte[4];
        result[0] = (byte) ((sum>>24) & 0xFF);
        result[1] = (byte) ((sum>>16) & 0xFF);
        result[2] = (byte) ((sum>>8) & 0xFF);
        result[3] = (byte) (sum & 0xFF);
        return result;
    }

    /**
     * TLV Recognizing whether the length of L in a string of bytes is 2-bytes
     * Only the highest bit is determined to return
     *
     * @param byteContent
     * @return false: 1 length;
     * true: 2 lengths
     */
    public static boolean lOfTLVIs2(byte byteContent) {
        // Only bit 7 matters: 0x81 gives true and 0x7f gives false.
        if ((byte) (byteContent & 0x80) == (byte) 0x80) {
            return true;
        }
        return false;
    }

    /**
     * Clears the bit that lOfTLVIs2 tests, e.g. 0x82 gives 0x02.
     */
    public static byte setHighestBit0(byte byteContent) {
        return (byte) (byteContent & 0x7F);
    }

}
