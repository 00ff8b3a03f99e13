/*
 * String constants naming effect filter kinds, matched against ThemeEffectInfo filter values, for
 * example by MVInfoImp; acv and png are deprecated.
 */
package com.alvaza.models.mv;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
@interface Filter {



    String FILTER_SCREEN = "screen";

    String FILTER_CHROMA = "chroma";

    String FILTER_MASK = "mask";

    @Deprecated
    String FILTER_ACV = "acv";

    @Deprecated
    String FILTER_PNG = "png";
    String FILTER_GRAY="gray";

}
