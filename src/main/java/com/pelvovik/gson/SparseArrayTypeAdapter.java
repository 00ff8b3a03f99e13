/*
 * Converts a SparseArray to and from a JSON object whose member names are the int keys written as
 * decimal strings and whose values are converted as the element class given at construction.
 * Writing emits the keys in the array's index order, and reading parses each name back into an
 * int. A null array maps to JSON null in both directions.
 */
package com.pelvovik.gson;

import android.util.SparseArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * SparseArray 与 json 对象互转: 键为 int 的字符串, 值按 classOfT 转换
 */
public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {

    /**
     * Values are converted with this default Gson, so adapters registered on the Gson that uses
     * this adapter do not apply to the elements.
     */
    private final com.google.gson.Gson mGson = new com.google.gson.Gson();
    private final Class<T> mClassOfT;

    public SparseArrayTypeAdapter(Class<T> classOfT) {
        mClassOfT = classOfT;
    }

    @Override
    public void write(JsonWriter out, SparseArray<T> sparseArray) throws IOException {
        if (sparseArray == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        for (int i = 0; i < sparseArray.size(); i++) {
            out.name(Integer.toString(sparseArray.keyAt(i)));
            mGson.toJson(sparseArray.valueAt(i), mClassOfT, out);
        }
        out.endObject();
    }

    @Override
    public SparseArray<T> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SparseArray<T> sparseArray = new SparseArray<>();
        in.beginObject();
        while (in.hasNext()) {
            // A member name that is not an int string throws NumberFormatException.
            int key = Integer.parseInt(in.nextName());
            T value = mGson.fromJson(in, mClassOfT);
            // If a key is repeated, put overwrites it, so the last value read wins.
            sparseArray.put(key, value);
        }
        in.endObject();
        return sparseArray;
    }
}
