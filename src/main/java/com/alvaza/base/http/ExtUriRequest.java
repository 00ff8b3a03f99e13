/*
 * Holds one request's URL and its body, either as form pairs or as a single string such as JSON.
 * The list, map and varargs constructors set the pairs and leave the string null. The string
 * constructor does the reverse, and the setters let a caller fill both.
 */
package com.alvaza.base.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExtUriRequest {


    private ArrayList<NameValuePair> formData;
    private String url;
    private String paramStr;

    public void setParamStr(String paramStr) {
        this.paramStr = paramStr;
    }

    public void setFormData(ArrayList<NameValuePair> formData) {
        this.formData = formData;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<NameValuePair> getParams() {
        return formData;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and keeps null as given.
     */
    public ExtUriRequest(String url, ArrayList<NameValuePair> params) {
        super();
        this.url = url;
        this.formData = params;
    }


    public ExtUriRequest(String url, HashMap<String, String> params) {
        super();
        this.url = url;

        formData = new ArrayList<>();

        // A null or empty map gives an empty list, never null.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formData.add(new NameValuePair(entry.getKey(),
                        entry.getValue()));
            }
        }
    }

    public ExtUriRequest(String url, NameValuePair... params) {
        super();
        this.url = url;
        ArrayList<NameValuePair> nvp = new ArrayList<>();
        // As with the map, passing no pairs yields an empty list rather than null.
        if (params != null && params.length > 0) {
            for (NameValuePair param : params) {
                nvp.add(param);
            }
        }
        formData = nvp;

    }

    public ExtUriRequest(String url, String paramStr) {
        super();
        this.url = url;
        this.paramStr = paramStr;
    }

    public String getParamStr() {
        return paramStr;
    }

    /**
     * Clears the list in place, so a list passed to the first constructor is emptied for its
     * caller too. The string body is left as it is.
     */
    public void recycle() {
        if (formData != null) {
            formData.clear();
            formData = null;
        }
    }
}
