/*
 * Copies bytes from an array into a raw list and back again, one element at a time.
 */
package util;

import java.util.List;

/**
 * Byte buffers kept as lists of Byte.
 */
public class ByteLists {
    public static void appendBytes(List list, byte[] data, int offset, int length){
        for(int i = offset; i < offset + length; i++){
            list.add(data[i]);
        }
    }

    public static byte[] toByteArray(List list){
        byte[] result = new byte[list.size()];

        for(int i = 0; i < result.length; i++){
            // Each element must be a Byte, or the cast throws ClassCastException.
            result[i] = (Byte) list.get(i);
        }

        return result;
    }
}
