/*
 * String array helpers that build new arrays rather than change their input. append grows the
 * array through resize and then copies the extra values into the tail. indexOf is a linear search,
 * and insert places a Serializable at a clamped position.
 */
package cn.com.evrevia.util;

import java.io.Serializable;

public class ArrayUtils {

    /**
     * 重新生成数组长度，并将未填充的数据空置
     * 
     * @param src 数据源
     * @param newLenth 增加的数组长度
     * @return 扩展后的数组
     */
    public static String[] resize(String[] src, int newLenth) {
        // The result length is src.length + newLenth, or just newLenth when src is null or empty.
        // For example, 2 + 3 gives a length of 5 with slots 2 to 4 left null.
        String[] des;
        if (EmptyUtils.isEmpty(src)) {
            des = new String[newLenth];
        } else {
            des = new String[src.length + newLenth];
        }

        if (!EmptyUtils.isEmpty(src)) {
            for (int i = 0; i < src.length; i++) {
                des[i] = src[i];
            }
        }
        return des;
    }

    /**
     * 
     * <p>
     * 将 <code>newArgs</code> 数组中的内容追加在 <code>src</code> 数组后面
     * </p>
     * 
     * @param src 原数组
     * @param newArgs 用于追加
     * @return 新数据
     */
    public static String[] append(String[] src, String... newArgs) {

        String[] des = resize(src, EmptyUtils.isEmpty(newArgs) ? 0 : newArgs.length);
        if (!EmptyUtils.isEmpty(newArgs)) {
            // The new values start right after the copied source, e.g. src {"a"} with {"b","c"}
            // gives des of length 3, filled from i=1, so the result is {"a","b","c"}.
            int i = des.length - newArgs.length;
            for (int j = 0; j < newArgs.length && i < des.length; j++, i++) {
                des[i] = newArgs[j];
            }
        }
        return des;
    }

    /**
     * 
     * 获取 <code>indexStr</code> 在 <code>array</code> 中的坐标，如果不存在，返回 <code>-1</code>
     * 
     * @param array 数据源
     * @param indexStr 用于定位的索引
     * @return 索引坐标
     */
    public static int indexOf(String[] array, String indexStr) {
        if (!EmptyUtils.isEmpty(array)) {
            for (int i = 0; i < array.length; i++) {
                // Calls equals on each element and returns the first match, so with duplicates the
                // lowest index wins.
                if (array[i].equals(indexStr)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public static Serializable[] insert(Serializable data, int index, Serializable[] array) {
        Serializable[] newArray;
        // A null or empty array gives a one-element array holding data, whatever the index.
        if (EmptyUtils.isEmpty(array)) {
            newArray = new Serializable[] {
                data
            };
            return newArray;
        }
        if (index < 0) {
            index = 0;
        }
        newArray = new Serializable[array.length + 1];
        // Any index at or past the end appends data, e.g. index 9 on three items puts data at
        // position 3.
        if (index >= array.length) {
            for (int i = 0; i < array.length; i++)
                newArray[i] = array[i];
            newArray[array.length] = data;
        } else {
            int k = 0;
            for (int i = 0; i < array.length; ++i, ++k) {
                // Writes data at k, then steps i back so the same source element is copied into
                // the next slot. For {A,B,C} with index 1 the result is {A,data,B,C}.
                if (index == k) {
                    newArray[k] = data;
                    --i;
                    continue;
                }
                newArray[k] = array[i];
            }
        }
        return newArray;
    }

}
