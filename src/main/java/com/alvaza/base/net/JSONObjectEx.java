/*
 * Parses JSON text after removing one leading U+FEFF byte order mark and the surrounding
 * whitespace.
 */
package com.alvaza.base.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取配置文件的 JSONObject：文本开头的 UTF-8 BOM 与空白先去掉
 */
public class JSONObjectEx extends JSONObject {

    public JSONObjectEx(String json) throws JSONException {
        super(strip(json));
    }

    private static String strip(String json) {
        if (json == null) {
            return null;
        }
        // The BOM is only removed at index 0, before trim, so a BOM that follows leading spaces is
        // kept.
        if (json.length() > 0 && json.charAt(0) == '\uFEFF') {
            json = json.substring(1);
        }
        return json.trim();
    }
}
