/*
 * Static helpers that return a new random UUID, either in the standard hyphenated form or with the
 * hyphens removed.
 */
package com.selvarix.happyskate.utils;

import java.util.UUID;

/**
 * UUID生成工具
 *
 */
public class UUIDUtils {
    /**
     * 返回uuid样式
     *
     * @return String
     */
    public static String getUUIDSample() {
        return UUID.randomUUID().toString();
    }

    /**
     * 返回不带分隔符的uuid
     *
     * @return String
     */
    public static String getUUIDNoSplit() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}
