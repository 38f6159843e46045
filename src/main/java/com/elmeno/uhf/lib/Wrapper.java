/*
 * Reflection-based debug helpers that render objects and arrays as text. toString walks an
 * object's fields, formats byte arrays through HexUtil and lists other arrays element by element.
 * isArray and arrayItem2String handle single values that may or may not be arrays. t runs a fixed
 * sample search and prints what it finds.
 */
package com.elmeno.uhf.lib;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class Wrapper {
    private static final String TAG = "Wrapper";

    /**
     * A null o throws NullPointerException at getClass. The output looks like "Name [a=1, b=[1,
     * 2], ]", with ", " after every field, and it is also printed to standard output.
     */
    public static String toString(Object o){
        StringBuilder sb = new StringBuilder();
        sb.append(o.getClass().getSimpleName());
        sb.append(" [");
        // getDeclaredFields returns this class's own fields, static ones included, but not
        // inherited ones. setAccessible lets private fields be read.
        for(Field f : o.getClass().getDeclaredFields()){
            f.setAccessible(true);
            try {
                sb.append(f.getName());
                sb.append("=");
                if(f.getType().isArray()){
                    Object obj = f.get(o);
                    if(obj == null){
                        sb.append("null");
                    } else {
                        if (obj instanceof byte[]) {
                            sb.append(HexUtil.bytes2HexString((byte[]) obj));
                        } else {
                            int length = Array.getLength(obj);
                            sb.append("[");
                            for (int i = 0; i < length; i++) {
                                sb.append(Array.get(obj, i));
                                if (i < length - 1) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("]");
                        }
                    }
                } else if(f.getType().isPrimitive()) {
                    sb.append(f.get(o));
                } else {
                    sb.append(f.get(o));
                }
                sb.append(", ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        sb.append("]");
        System.out.println(TAG + " toString: " + sb.toString());
        return sb.toString();
    }

    public static<T> boolean isArray(T item){
        if(item == null){
            return false;
        }
        return item.getClass().isArray();
    }

    public static<T> String arrayItem2String(T item){
        StringBuilder sb = new StringBuilder();
        if(item == null){
            return sb.toString();
        }
        if(!item.getClass().isArray()){
            return sb.toString();
        }
        int len = Array.getLength(item);
        // Every element, including the last, is followed by a comma, so int[]{1,2} gives "1,2,".
        // Null or non-array input returns "".
        for(int i = 0; i < len; i++){
            sb.append(Array.get(item, i) + ",");
        }
        return sb.toString();
    }

    // Prints the bounds of the run of 5s around index 5 in a fixed sample array
    public static boolean t() {
        // find serves both as the start index and as the value searched for. From index 5 the
        // loops stop at a[2]=2 and a[8]=7, so the method prints 3 and 7 and then returns false.
        int[] a = new int[]{0, 1, 2, 5, 5, 5, 5, 5, 7, 8, 9};
        int find = 5;
        int left = find;
        while(left - 1 >= 0 && find == a[left - 1]) {
            left--;
        }
        int right = find;
        while(right + 1 < a.length && find == a[right + 1]) {
            right++;
        }
        System.out.println(left);
        System.out.println(right);
        return false;
    }
}
