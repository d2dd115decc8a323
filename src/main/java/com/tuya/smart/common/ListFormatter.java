package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A list as JSON, for logs.
 */
public class ListFormatter {

    public static String formatList(List<?> list) {
        // Fields come from fastjson's default serialization of each element.
        return JSON.toJSONString(list);
    }
}
