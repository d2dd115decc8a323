package com.tuya.smart.common;

/**
 * Reads a mesh category: a two-character type followed by the sub-category.
 */
public class MeshCategoryParser {

    /** The sub-category, or "" when there is none. */
    public static String parseSubCategory(String category) {
        // "0102" gives "02"; "01" or shorter gives "".
        return category == null || category.length() <= 2 ? "" : category.substring(2);
    }
}
