package com.rd.lottie;

import com.alvaza.models.AEFragmentInfo;

/**
 * A class implementing this interface is responsible for providing either bitmap path,
 * bitmap, or respective values for each LottieBean asset in a lottie file
 */
public interface ImageAssetDelegate {

    /**
     * fetching resource for image asset
     *
     * @param asset resource of the image asset as well as properties of the target layer.
     */
    Resource<?> fetchResource(LottieImageAsset asset);

    /**
     * Same contract as fetchResource, used for background assets.
     */
    Resource<?> fetchResourceBg(LottieImageAsset asset);

    void recycle();

    /**
     * Pairs the fetched content with the layer info of its target layer.
     */
    public abstract class Resource<T> {

        public abstract T getContent();

        public abstract AEFragmentInfo.LayerInfo getLayerInfo();

        public abstract void recycle();
    }

}
