/*
 * Immutable key and value pair used both for request parameters and for request headers. Either
 * part may be null, and toString joins them as key=value.
 */
package com.alvaza.base.http;

/**
 * 请求参数或请求头：键值对
 */
public class NameValuePair {
    private final String key;
    private final String value;

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
