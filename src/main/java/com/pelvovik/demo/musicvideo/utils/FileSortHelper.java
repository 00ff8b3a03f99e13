/*
 * Keeps the chosen sort method, which is name by default, and builds a Comparator over Audio for
 * it. AudioUtils uses this comparator to order the song list. Text comparisons ignore case and
 * place null values last.
 */
package com.pelvovik.demo.musicvideo.utils;

import com.pelvovik.demo.musicvideo.mode.Audio;

import java.util.Comparator;

/**
 * 歌曲列表的排序
 */
public class FileSortHelper {

    public enum SortMethod {
        /**
         * 按名称
         */
        name,
        /**
         * 按大小，大的在前
         */
        size,
        /**
         * 按修改时间，新的在前
         */
        date,
        /**
         * 按类型（格式），同类型再按名称
         */
        type
    }

    private SortMethod mSort = SortMethod.name;

    /**
     * A null argument is ignored, so the current method stays in effect.
     */
    public void setSortMethog(SortMethod sortMethod) {
        if (sortMethod != null) {
            mSort = sortMethod;
        }
    }

    public SortMethod getSortMethod() {
        return mSort;
    }

    public Comparator<Audio> getComparator() {
        switch (mSort) {
            case size:
                // b is compared before a to get descending order; for example, a size of 5000
                // sorts before 3000.
                return (a, b) -> Long.compare(b.getSize(), a.getSize());
            case date:
                return (a, b) -> Long.compare(b.getDateModified(), a.getDateModified());
            case type:
                return (a, b) -> {
                    int result = compareText(a.getMimeType(), b.getMimeType());
                    return result != 0 ? result : compareText(a.getTitle(), b.getTitle());
                };
            case name:
            default:
                return (a, b) -> compareText(a.getTitle(), b.getTitle());
        }
    }

    /**
     * Null sorts after any text: compareText(null, "a") is 1, compareText("a", null) is -1, and
     * two nulls are equal.
     */
    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareToIgnoreCase(b);
    }
}
