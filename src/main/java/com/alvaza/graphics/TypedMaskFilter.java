/*
 * Builds a mask filter whose native object is created from a filter type plus a byte blob of
 * parameters. The parameter-object constructor first serializes the parameters into bytes through
 * a pooled ParcelEx, and the type-only constructor passes null for the blob.
 */
package com.alvaza.graphics;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelEx;

public class TypedMaskFilter extends MaskFilter {

    /**
     * 根据模板效果的类型及其参数生成对应的MaskFilter
     * <p>
     * 参数的具体内容和类型由模板的类型和VisualM.FilterParameters的使用方法确定。
     *
     * @param filterType       模板类型
     * @param filterParameters 模板效果的参数
     */
    public TypedMaskFilter(int filterType, VisualM.FilterParameters filterParameters) {
        // The parcel is marshalled into a byte array before nativeConstructor runs, and it is
        // recycled only after the native object has been built from those bytes.
        ParcelEx parcel = ParcelEx.obtain();
        filterParameters.writeToParcel(parcel);
        nativePtr = nativeConstructor(filterType, parcel.marshall());
        parcel.recycle();
    }

    /**
     * 根据模板效果的类型及对应的参数生成MaskFilter
     *
     * @param filterType   模板类型
     * @param nativeParams 模板参数
     */
    public TypedMaskFilter(int filterType, byte[] nativeParams) {
        nativePtr = nativeConstructor(filterType, nativeParams);
    }

    public TypedMaskFilter(int filterType) {
        this(filterType, (byte[]) null);
    }

    private static native long nativeConstructor(int filterType, byte[] nativeParams);
}
