/*
 * Loads images into ImageViews through a caller-supplied Glide RequestManager; each method builds
 * RequestOptions and ends with load(...).into(target). The short setCover overloads fill in
 * defaults and hand off to the longer ones, so the 200 by 200 size, a corner radius of 1 and the
 * loading drawable come from the values here. Sources may be URL strings, resource ids or Uris,
 * and the GIF and WebP variants change how the image is decoded or transformed. The only shared
 * state is the static OPTIONS, which is only read.
 */
package com.pelvovik.utils.glide;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvovik.R;

public class GlideUtils {

    /**
     * Default decode size in pixels, passed to override() so Glide scales to 200 by 200 instead of
     * to the view's size.
     */
    private static final int ICO_WIDTH = 200;
    private static final int ICO_HEIGHT = 200;
    /**
     * Shared options for the plain loaders: the default size, with the loading drawable shown both
     * while loading and on failure.
     */
    private final static RequestOptions OPTIONS = new RequestOptions()
            .override(ICO_WIDTH, ICO_HEIGHT)
            .error(R.drawable.loading)
            .placeholder(R.drawable.loading);

    public static void setCover(RequestManager manager, ImageView target, String url) {
        // Defaults: loading holder on, 200 by 200, corner radius 1, loading drawable.
        setCover(manager, target, url, true, ICO_WIDTH, ICO_HEIGHT, 1);
    }

    public static void setCover(RequestManager manager, ImageView target, String url, boolean bNeedLoadingHolder, int width, int height, int round) {
        setCover(manager, target, url, bNeedLoadingHolder, width, height, round, R.drawable.loading);
    }

    public static void setCover(RequestManager manager, ImageView target, String url, boolean bNeedLoadingHolder, int width, int height, int round, int placeholder) {
        // CenterCrop runs first to fill width by height, then RoundedCorners clips the corners
        // with a radius of round pixels.
        RequestOptions errorOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(round)).override(width, height);
        // When bNeedLoadingHolder is false, no placeholder or error drawable is set, so the view
        // shows nothing while loading or after a failure; a placeholder of 0 falls back to the
        // loading drawable.
        if (bNeedLoadingHolder)
            if (placeholder != 0) {
                errorOptions.placeholder(placeholder).error(placeholder);
            } else {
                errorOptions.placeholder(R.drawable.loading).error(R.drawable.loading);
            }
        manager.load(url).apply(errorOptions).into(target);
    }

    public static void setCover(RequestManager manager, ImageView target, int resId) {
        setCover(manager, target, resId, 1);
    }

    public static void setCover(RequestManager manager, ImageView target, int resId, int round) {
        RequestOptions options;
        if (round > 0) { //大于0采用圆角设置
            options = RequestOptions.bitmapTransform(new RoundedCorners(round)).override(ICO_WIDTH, ICO_HEIGHT);
        } else {
            // Without rounding, the image is still sized to 200 by 200, unlike the URL overload
            // below.
            options = new RequestOptions().override(ICO_WIDTH, ICO_HEIGHT);
        }
        manager.load(resId).apply(options).into(target);
    }

    public static void setCover(RequestManager manager, ImageView target, String url, int round) {
        RequestOptions options;
        if (round > 0) { //大于0采用圆角设置, 否则随父布局
            options = RequestOptions.bitmapTransform(new RoundedCorners(round)).override(ICO_WIDTH, ICO_HEIGHT);
        } else {
            // With round at 0 or less, this overload also drops the size override.
            options = new RequestOptions();
        }
        manager.load(url).apply(options).into(target);
    }

    public static void setCoverCenterCrop(RequestManager manager, ImageView target, String url, int round) {
        RequestOptions options;
        if (round > 0) {
            // Crops to fill the 200 by 200 box before rounding, where setCover(url, round) only
            // rounds the scaled image.
            options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(round)).override(ICO_WIDTH, ICO_HEIGHT);
        } else {
            // Not rounding also skips the crop and the size override.
            options = new RequestOptions();
        }
        manager.load(url).apply(options).into(target);
    }

    public static void setCoverGif(RequestManager manager, ImageView target, String url, int round) {
        RequestOptions options;
        if (round > 0) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(round)).override(ICO_WIDTH, ICO_HEIGHT);
        } else {
            options = new RequestOptions().override(ICO_WIDTH, ICO_HEIGHT);
        }
        // asGif() makes Glide decode only as an animated GIF, so a source that isn't a GIF ends in
        // a load failure instead of a still image.
        manager.asGif().load(url).apply(options).into(target);
    }

    @SuppressLint("CheckResult")
    public static void setCoverWebp(RequestManager manager, ImageView target, String url) {
        // One CenterInside serves both transforms: optionalTransform applies it to static bitmaps,
        // and WebpDrawableTransformation wraps it so each frame of an animated WebP is scaled the
        // same way; optional means a type with no matching transformation loads unchanged.
        CenterInside centerInside = new CenterInside();
        manager.load(url)
                .optionalTransform(centerInside)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                .into(target);
    }

    public static void setCoverGif(RequestManager manager, ImageView target, int resId, int round) {
        RequestOptions options;
        if (round > 0)
            options = RequestOptions.bitmapTransform(new RoundedCorners(round)).override(ICO_WIDTH, ICO_HEIGHT);
        else
            options = new RequestOptions().override(ICO_WIDTH, ICO_HEIGHT);
        manager.asGif().load(resId).apply(options).into(target);
    }

    /**
     * The Uri, string and int loaders below all use OPTIONS and differ only in the source type
     * passed to load.
     */
    public static void setCover(RequestManager manager, ImageView target, Uri uri) {
        manager.load(uri).apply(OPTIONS).into(target);
    }

    public static void setGlideCover(RequestManager mGlideRequest, ImageView itemBgImageView, String url) {
        mGlideRequest.load(url).apply(OPTIONS).into(itemBgImageView);
    }

    public static void setGlideCover(RequestManager mGlideRequest, ImageView itemBgImageView, int url) {
        mGlideRequest.load(url).apply(OPTIONS).into(itemBgImageView);
    }

    public static void setIcon(RequestManager manager, ImageView target, String path, String tag) {
        // ObjectKey(tag) becomes part of the cache key, so the same path is fetched again whenever
        // tag changes, while an unchanged tag can be served from the cache.
        manager.load(path).apply(OPTIONS).signature(new ObjectKey(tag)).into(target);
    }
}
