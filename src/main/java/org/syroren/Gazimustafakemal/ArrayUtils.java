/*
 * Static helpers that build new arrays by appending, concatenating, inserting or removing
 * elements, copying ranges with System.arraycopy. The insert and remove helpers return the input
 * array unchanged when the index is out of range, so a bad index is a silent no-op rather than an
 * exception.
 */
package org.syroren.Gazimustafakemal;

import android.support.v4.util.Pair;
import android.view.View;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ArrayUtils {


    public static Pair<View,String>[] append(Pair<View, String>[] arr, Pair<View, String>... element) {
        final int N = arr.length;
        // Array.newInstance uses arr's runtime component type, so the result has arr's real
        // element class; arr of length 2 plus two elements gives res of length 4.
        Pair<View, String> res[] = (Pair<View, String>[]) Array.newInstance(arr.getClass().getComponentType(), N + element.length);
        System.arraycopy(arr, 0, res, 0, N);
        System.arraycopy(element,0,res,N, element.length);
        return res;
    }


    public static <T> T[] concat(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        // Arrays.copyOf pads first out to the total length, then each rest array is copied in at a
        // running offset; lengths 2, 3 and 1 give offsets 2 then 5 and a total of 6.
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static int[] insertElement(int[] original, int insertLocation, int element) {
        // insertLocation may equal original.length, which appends at the end; inserting 9 at index
        // 1 into {1,2} gives {1,9,2}.
        if (insertLocation < 0 || insertLocation > original.length) return original;
        int[] n = new int[original.length + 1];
        System.arraycopy(original, 0, n, 0, insertLocation);
        if (insertLocation < n.length) {
            n[insertLocation] = element;
            System.arraycopy(original, insertLocation, n, insertLocation + 1,
                    original.length - insertLocation);
        }
        return n;
    }

    /*
        Adds element at index insertLocation, shifting the following elements to the right by 1:
     */
    public static String[] insertElement(String[] original, int insertLocation, String element) {
        if (insertLocation < 0 || insertLocation > original.length) return original;
        String[] n = new String[original.length + 1];
        System.arraycopy(original, 0, n, 0, insertLocation);
        if (insertLocation < n.length) {
            n[insertLocation] = element;
            System.arraycopy(original, insertLocation, n, insertLocation + 1,
                    original.length - insertLocation);
        }
        return n;
    }

    public static int[] removeElement(int[] A, int element) {

        // element is an index, not a value; removing index 1 from {4,5,6} gives {4,6}.
        if (element < 0 || element >= A.length)
            return A;

        int[] B = new int[A.length - 1];
        System.arraycopy(A, 0, B, 0, element);
        // When the last index is removed, element equals B.length and the prefix copy alone fills
        // B.
        if (element < B.length)
            System.arraycopy(A, element + 1, B, element, A.length - element - 1);
        return B;
    }

    public static String[] removeElement(String[] A, int element) {

        // Same index-based removal as the int version; an out-of-range index returns A itself.
        if (element < 0 || element >= A.length)
            return A;

        String[] B = new String[A.length - 1];
        System.arraycopy(A, 0, B, 0, element);
        if (element < B.length)
            System.arraycopy(A, element + 1, B, element, A.length - element - 1);
        return B;
    }
}
