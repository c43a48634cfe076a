package com.ky.manage.utils.log;

import java.util.Arrays;

/**
 *  @desc : 数组工具类
 */
public final class ArrayUtil {

    /**
     * get the array dimension of arg
     *
     * @param s the array
     * @return int
     */
    public static int getArrayDimension(Object s) {
        // Counts the leading '[' of the default array toString, e.g. "[[I@1b6d3586" gives 2. A
        // non-array gives 0 unless its toString starts with '['.
        int dim = 0;
        while (dim < s.toString().length() && s.toString().charAt(dim) == '[') {
            dim++;
        }
        return dim;
    }

    /**
     * return true if arg is a array.
     *
     * @param s the array
     * @return boolean
     */
    public static boolean isArray(Object s) {
        return s.getClass().isArray();
    }

    /**
     * return the element type of a array.
     *
     * @param s the object
     * @return char
     */
    private static char getType(Object s) {
        char type = 0;
        if (isArray(s)) {
            String r = s.toString();
            // The character after the last '[' is the JVM element type code, e.g. "[J@..." gives
            // 'J' for long[] and 'L' for object arrays. Non-arrays give 0.
            type = r.substring(r.lastIndexOf("[") + 1, r.lastIndexOf("[") + 2).charAt(0);
        }
        return type;
    }

    /**
     * parse array recursively.
     *
     * @param sb    string builder
     * @param input the array to be parsed
     */
    private static void traverseArray(StringBuilder sb, Object input) {
        // Non-array input appends a marker text instead of throwing.
        if (!isArray(input)) {
            sb.append("not a array!!");
            return;
        }
        int dim = getArrayDimension(input);
        if (dim == 1) {
            switch (getType(input)) {
                case 'B':
                    sb.append(Arrays.toString((byte[]) input));
                    break;
                case 'S':
                    sb.append(Arrays.toString((short[]) input));
                    break;
                case 'I':
                    sb.append(Arrays.toString((int[]) input));
                    break;
                case 'J':
                    sb.append(Arrays.toString((long[]) input));
                    break;
                case 'F':
                    sb.append(Arrays.toString((float[]) input));
                    break;
                case 'D':
                    sb.append(Arrays.toString((double[]) input));
                    break;
                case 'C':
                    sb.append(Arrays.toString((char[]) input));
                    break;
                case 'Z':
                    sb.append(Arrays.toString((boolean[]) input));
                    break;
                case 'L':
                    Object[] oo = (Object[]) input;
                    sb.append("[");
                    for (int i = 0; i < oo.length; i++) {
                        // Object elements are rendered through ObjectUtil.objectToString, not
                        // their own toString.
                        sb.append(ObjectUtil.objectToString(oo[i]));
                        if (i != oo.length - 1) {
                            sb.append(",");
                        }
                    }
                    sb.append("]");
                    break;
                default:
                    sb.append(Arrays.toString((Object[]) input));
                    break;
            }
        } else {

            // Above one dimension the elements are arrays themselves and are printed recursively,
            // e.g. int[][]{{1},{2,3}} gives "[[1],[2, 3]]".
            Object[] o = (Object[]) input;
            sb.append("[");
            for (int i = 0; i < o.length; i++) {
                traverseArray(sb, o[i]);
                if (i != o.length - 1) {
                    sb.append(",");
                }
            }
            sb.append("]");
        }
    }

    /**
     * string builder.
     *
     * @param input the array to be parsed
     * @return string
     */
    public static String parseArray(Object input) {
        StringBuilder sb = new StringBuilder();
        traverseArray(sb, input);
        return sb.toString();
    }

}
