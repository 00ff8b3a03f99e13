/*
 * Supplies image content for animation assets by id, keeping bitmaps in two byte-budgeted LRU
 * caches: one for ids in the background list and one for all other ids. On a cache miss the asset
 * is looked up in the id-to-asset map. The delegate is asked first, and if it yields nothing the
 * file is decoded from the images folder, read from the file system or from app assets. Decoded
 * bitmaps, and delegate bitmaps, are stored in the matching cache. The caches own those bitmaps,
 * so eviction, replacement or clearing recycles them, while callers hand back only the pooled
 * wrapper. Call recycle() to release everything at the end.
 */
package com.rd.lottie.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.rd.lottie.ImageAssetDelegate;
import com.rd.lottie.ImageAssetDelegate.Resource;
import com.rd.lottie.LottieImageAsset;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.utils.internal.Pools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageAssetManager {
    private static final String TAG = "ImageAssetManager";
    /**
     * Used only to print sizes in megabytes in the log.
     */
    private static final float BYTES_PER_MEGABYTE = 1024f * 1024f;
    private final int MAX_CACHE_SIZE; //*0.6
    private final int MAX_BG_CACHE_SIZE; //*0.6
    private final Context mContext;
    /**
     * Unbounded id-to-bitmap store used in place of the media LRU cache when mEnableLruCache is
     * false; guarded by bitmapHashLock.
     */
    private final Map<String, BitmapEx> bitmaps = new HashMap<>();
    /**
     * Static, so this lock and the background lock below are shared by every instance of the
     * manager.
     */
    private static final Object bitmapHashLock = new Object();
    private static final Object bitmapBgHashLock = new Object();
    private LruCache<String, BitmapEx> mMemoryCache;
    private LruCache<String, BitmapEx> bgCache;
    /**
     * 捕获异常，略过此项文件
     */
    private List<String> mFailedKeyList;
    /**
     * 图片总目录，所有的图片都在此目录下
     */
    private String mImagesFolder;
    /**
     * Id-to-asset lookup given by the caller; an id missing here makes every lookup for it return
     * null.
     */
    private Map<String, LottieImageAsset> mImageAssetMap;
    /**
     * resourceForId sends ids in this list to the background cache; while it is null, every id
     * goes to the media cache.
     */
    private ArrayList<String> mBgList = null;
    private ImageAssetDelegate mDelegate;

    private boolean mUseByExporting;
    /**
     * Nothing in this class changes it after construction, so the LRU caches are always created.
     */
    private boolean mEnableLruCache = true;

    private ImageAssetManager(Context context) {
        this.mContext = context;
        // Worked example: a 256 MB heap gives a media cache of min(32, 60) = 32 MB and a
        // background cache of min(12.8, 20) = 12.8 MB. A 64 MB heap hits the floors instead: 8 MB
        // is raised to 10 MB, and 3.2 MB is raised to 8 MB.
        long bytes = Runtime.getRuntime().maxMemory();
        MAX_CACHE_SIZE = (int) Math.max(Math.min(bytes / 8, 1024f * 1024f * 60), 1024f * 1024f * 10);
        MAX_BG_CACHE_SIZE = (int) Math.max(Math.min(bytes / 20, 1024f * 1024f * 20), 1024f * 1024f * 8);
        // itemSize is the size of one 1280×720 bitmap at four bytes per pixel: 3,686,400 bytes,
        // about 3.5 MB.
        LogUtil.i(TAG, "ImageAssetManager: " + MAX_CACHE_SIZE / BYTES_PER_MEGABYTE
                + " bg:" + MAX_BG_CACHE_SIZE / BYTES_PER_MEGABYTE +
                " max:" + bytes / BYTES_PER_MEGABYTE + " itemSize:" + ((float) (1280 * 720 * 4) / BYTES_PER_MEGABYTE));
    }

    public ImageAssetManager(Context context, ImageAssetDelegate delegate,
                             Map<String, LottieImageAsset> map,
                             boolean useByExporting) {
        this(context);
        mFailedKeyList = Collections.synchronizedList(new ArrayList<String>());
        mUseByExporting = useByExporting;
        // Already true here, because field initializers ran in the chained constructor.
        if (mEnableLruCache) {
            initLruCache();
        }
        this.mImageAssetMap = map;
        setDelegate(delegate);

    }

    /**
     * Null until setAEFragmentInfo is called, so wrappers made before then carry no layer info.
     */
    private AEFragmentInfo.LayerInfo getLayer(String fileInfoName) {
        return mAEFragmentInfo != null
                ? mAEFragmentInfo.getLayer(fileInfoName) : null;
    }

    private void initLruCache() {
        // Entries are measured in bytes, so the cache size is a byte budget. In export mode it is
        // cut to 60%: 32 MB becomes 19.2 MB, about five 3.5 MB frames instead of nine.
        mMemoryCache = new LruCache<String, BitmapEx>(mUseByExporting ? (int) (MAX_CACHE_SIZE * 0.6f) : MAX_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapEx value) {
                // A recycled bitmap counts as zero bytes.
                return (value != null && !value.isRecycled()) ? value.getByteCount() : 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapEx oldValue, BitmapEx newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue == null) {
                    return;
                }
                // Recycling under the bitmap's own monitor serializes it with clearCache and any
                // other code that locks the same bitmap.
                synchronized (oldValue) {
                    oldValue.recycle();
                }

            }

        };
        // Same byte accounting and recycle-on-removal as the media cache, with the smaller
        // background budget.
        bgCache = new LruCache<String, BitmapEx>(mUseByExporting ? (int) (MAX_BG_CACHE_SIZE * 0.6f) : MAX_BG_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapEx value) {
                return (value != null && !value.isRecycled()) ? value.getByteCount() : 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapEx oldValue, BitmapEx newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue == null) {
                    return;
                }
                synchronized (oldValue) {
                    oldValue.recycle();
                }
            }

        };
    }

    private AEFragmentInfoImpl mAEFragmentInfo;

    public void setAEFragmentInfo(AEFragmentInfoImpl aeFragmentInfo) {
        this.mAEFragmentInfo = aeFragmentInfo;
    }

    public void setBgList(ArrayList<String> list) {
        mBgList = list;
    }

    /**
     * Set the base folder for bitmap images; a trailing '/' is appended if missing.
     * <p>
     * A folder starting with '/' is read from the file system, any other from assets.
     */
    public void setImageFolder(String path) {
        this.mImagesFolder = path;

        if (!TextUtils.isEmpty(mImagesFolder)
                && mImagesFolder.charAt(mImagesFolder.length() - 1) != '/') {
            // For example, "images" becomes "images/", so readJPGById can append the file name
            // directly; a null or empty folder is left unchanged.
            mImagesFolder += '/';
        }
    }

    /**
     * Delegate for fetching resources for ImageAssets.
     * <p>
     * If set, this will be called first. If it returns no content, the image is read from the images folder.
     */
    public void setDelegate(ImageAssetDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Loads the id into the background cache ahead of use; the returned wrapper is dropped without
     * going back to its pool.
     */
    public void checkBg(String key) {
        resourceForIdByBg(key);
    }

    /**
     * Preloads the id into the media cache and returns the wrapper to its pool; the bitmap itself
     * stays cached.
     */
    public void check(String key) {
        @SuppressWarnings("unchecked")
        Resource<?> resource = resourceForIdByMedia(key);
        if (resource != null) {
            resource.recycle();
        }
    }


    public Resource<?> resourceForId(String key) {
        // The background list is searched with a linear contains on every call.
        return mBgList != null && mBgList.contains(key) ? resourceForIdByBg(key) :
                resourceForIdByMedia(key);
    }

    //@return：返回值释放时需 {@link Resource#recycle}
    private Resource<?> resourceForIdByMedia(String key) {
        // Cache hits skip the per-asset lock and are wrapped together with the id's layer info.
        BitmapEx bitmap = mEnableLruCache ? mMemoryCache.get(key) : bitmaps.get(key);
        if (bitmap != null) {
            return BitmapResource.obtain(bitmap, getLayer(key));
        }
        LottieImageAsset lottieImageAsset = mImageAssetMap.get(key);
        if (lottieImageAsset == null) {
            return null;
        }
        // Locking the asset serializes concurrent loads of the same asset, while different assets
        // can load in parallel.
        synchronized (lottieImageAsset) {
            if (mDelegate != null) {
                Resource<?> resource = mDelegate.fetchResource(lottieImageAsset);
                LogUtil.i(TAG, "resourceForIdByMedia: " + key + " " + lottieImageAsset + " resource: " + resource);

                if (resource != null) {
                    // Only BitmapResource content is cached. Other kinds, such as a
                    // MediaGroupResource, are returned uncached, so the delegate is asked again on
                    // the next lookup. A resource with no content goes back to its pool before the
                    // file fallback.
                    if (resource.getContent() != null) {
                        if (resource instanceof BitmapResource)
                            putBitmap(key, ((BitmapResource) resource).getContent());
                        return resource;
                    } else {
                        resource.recycle();
                    }
                }
            }

            // The file fallback caches under the asset's id and adds it to the failure list when
            // it fails.
            return readJPGById(lottieImageAsset, false);
        }
    }

    private Resource<?> resourceForIdByBg(String key) {
        // The background path always uses the LRU cache, whatever mEnableLruCache holds.
        BitmapEx bitmap = bgCache.get(key);
        if (bitmap != null) {
            return BitmapResource.obtain(bitmap, getLayer(key));

        }
        LottieImageAsset lottieImageAsset = mImageAssetMap.get(key);
        if (lottieImageAsset == null) {
            return null;
        }
        synchronized (lottieImageAsset) {
            if (mDelegate != null) {
                Resource<?> resource = mDelegate.fetchResourceBg(lottieImageAsset);
                if (resource != null) {
                    if (resource.getContent() != null) {
                        if (resource instanceof BitmapResource)
                            putBitmapBg(key, ((BitmapResource) resource).getContent());
                        return resource;
                    } else {
                        resource.recycle();
                    }
                }
            }
            // Same fallback as the media path, but the decoded bitmap goes into the background
            // cache.
            return readJPGById(lottieImageAsset, true);
        }
    }


    /**
     * Returns null when no folder is set, when the file failed before, or when opening or decoding
     * fails or yields null. Failures that throw are recorded by file name and skipped until
     * recycle() clears the list; a null decode result is not recorded.
     */
    private Resource<?> readJPGById(LottieImageAsset lottieImageAsset, boolean isBg) {
        LogUtil.i(TAG, "readJPGById: " + isBg + " " + mImagesFolder);
        if (TextUtils.isEmpty(mImagesFolder)) {
            // Without an images folder the bitmap can't possibly be found
            return null;
        }
        String fileName = lottieImageAsset.getFileName();
        // For example, folder "/data/x/" and file "img_0.png" are read from disk as
        // "/data/x/img_0.png", while folder "images/" reads "images/img_0.png" from assets.
        String filePath = mImagesFolder + fileName;

        if (mFailedKeyList.contains(fileName)) {
            LogUtil.w(TAG, "readJPGById: failed: " + fileName);
            return null;
        }
        InputStream is = null;
        BitmapEx bitmap;
        try {
            if (mImagesFolder.startsWith("/")) {
                is = new FileInputStream(filePath);
            } else {
                is = mContext.getAssets().open(filePath);
            }
            bitmap = decodeByInputStream(is);
        } catch (IOException e) {
            Log.w(TAG, "readJPGById>Unable to open", e);
            mFailedKeyList.add(fileName);
            return null;
        } catch (Exception e) {
            Log.w(TAG, "readJPGById:  exception:" + e);
            mFailedKeyList.add(fileName);
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //quiet
                    LogUtil.w(TAG, "readJPGById: close " + e);
                }
            }
        }
        if (bitmap == null) {
            LogUtil.w(TAG, "readJPGById: bitmap is null, " + filePath);
            return null;
        }
        // Stored under the asset's id rather than under the key used for the lookup.
        if (isBg) {
            putBitmapBg(lottieImageAsset.getId(), bitmap);
        } else
            putBitmap(lottieImageAsset.getId(), bitmap);
        // The wrapper is returned even when the cache refused the bitmap for exceeding its budget;
        // the caller then holds the only reference to it.
        return BitmapResource.obtain(bitmap, getLayer(lottieImageAsset.getId()));
    }

    private BitmapEx decodeByInputStream(InputStream is) throws Exception {
        // Marks the source as 160 dpi with scaling enabled; whether any scaling happens is up to
        // the factory.
        BitmapExFactory.Options options = new BitmapExFactory.Options();
        options.inScaled = true;
        options.inDensity = 160;
        return BitmapExFactory.decodeStream(is, null, options);
    }


    @SuppressWarnings("unchecked")
    public void recycle() {
        clearCache();
        if (mBgList != null) {
            mBgList.clear();
            mBgList = null;
        }
        if (mFailedKeyList != null) {
            mFailedKeyList.clear();
        }
        if (mDelegate != null)
            mDelegate.recycle();
    }

    public void clearCache() {
        synchronized (bitmapHashLock) {
            // Both branches recycle every bitmap: evictAll does it through entryRemoved, and the
            // plain map is recycled by hand.
            if (mEnableLruCache) {
                if (mMemoryCache.size() > 0)
                    mMemoryCache.evictAll();
            } else if (bitmaps.size() > 0) {
                Iterator<Map.Entry<String, BitmapEx>> iterator = bitmaps.entrySet().iterator();
                while (iterator.hasNext()) {
                    BitmapEx bitmap = iterator.next().getValue();
                    if (bitmap != null) {
                        synchronized (bitmap) {
                            bitmap.recycle();
                        }
                    }
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the map.
                    iterator.remove();
                }
                bitmaps.clear();
            }
        }
        // The size check runs outside the background lock; only evictAll runs under it.
        if (bgCache.size() > 0) {
            synchronized (bitmapBgHashLock) {
                bgCache.evictAll();
            }
        }
    }


    public boolean hasSameContext(Context context) {
        // Two null contexts count as the same; otherwise the stored context's equals decides.
        if (context == null && mContext == null) {
            return true;
        } else
            return mContext.equals(context);
    }

    private BitmapEx putBitmap(String id, BitmapEx bitmap) {
        synchronized (bitmapHashLock) {
            // Null or recycled bitmaps are never stored, nor one larger than the LRU cache, which
            // would be evicted and recycled at once while the caller still holds it. The return
            // value is the bitmap previously held for the id, which in LRU mode has already been
            // recycled.
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            if (mEnableLruCache)
                return bitmap.getByteCount() <= mMemoryCache.maxSize() ? mMemoryCache.put(id, bitmap) : null;
            return bitmaps.put(id, bitmap);
        }
    }

    /**
     * Same rules as putBitmap for the background budget; with a 256 MB heap, any bitmap over 12.8
     * MB is not stored and null is returned.
     */
    private BitmapEx putBitmapBg(String id, BitmapEx bitmap) {
        synchronized (bitmapBgHashLock) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            return bitmap.getByteCount() <= bgCache.maxSize() ? bgCache.put(id, bitmap) : null;
        }
    }

    /**
     * Pooled wrapper for group content plus layer info. recycle clears both fields before
     * releasing the wrapper, so it must not be read after recycling.
     */
    public static class MediaGroupResource extends ImageAssetDelegate.Resource<MGroup> {

        /**
         * One pool shared by all threads, with capacity 20 passed to it.
         */
        static Pools.SynchronizedPool<MediaGroupResource> mgResourcePool = new Pools.SynchronizedPool<>(20);
        private MGroup mMGroup;
        private AEFragmentInfo.LayerInfo mLayerInfo;

        @Override
        public void recycle() {
            mMGroup = null;
            mLayerInfo = null;
            mgResourcePool.release(this);
        }

        public static MediaGroupResource obtain(MGroup mGroup, AEFragmentInfo.LayerInfo layerInfo) {
            MediaGroupResource mediaGroupResource = mgResourcePool.acquire();
            // When the pool yields nothing a new wrapper is built; otherwise both fields of the
            // reused one are overwritten.
            if (mediaGroupResource == null) {
                mediaGroupResource = new MediaGroupResource(mGroup, layerInfo);
            } else {
                mediaGroupResource.mLayerInfo = layerInfo;
                mediaGroupResource.mMGroup = mGroup;
            }
            return mediaGroupResource;
        }

        private MediaGroupResource(MGroup mGroup, AEFragmentInfo.LayerInfo layerInfo) {
            this.mMGroup = mGroup;
            this.mLayerInfo = layerInfo;
        }

        @Override
        public MGroup getContent() {
            return mMGroup;
        }

        @Override
        public AEFragmentInfo.LayerInfo getLayerInfo() {
            return mLayerInfo;
        }
    }

    /**
     * Pooled wrapper for a bitmap plus layer info; recycling drops only the references and leaves
     * the bitmap to the cache that owns it.
     */
    public static class BitmapResource extends ImageAssetDelegate.Resource<BitmapEx> {
        static Pools.SynchronizedPool<BitmapResource> bitmapResourcePool = new Pools.SynchronizedPool<>(20);
        private BitmapEx mBitmap;
        private AEFragmentInfo.LayerInfo mLayerInfo;

        @Override
        public void recycle() {
            mBitmap = null;
            mLayerInfo = null;
            bitmapResourcePool.release(this);
        }

        public static BitmapResource obtain(BitmapEx bitmapEx, AEFragmentInfo.LayerInfo layerInfo) {
            BitmapResource resource = bitmapResourcePool.acquire();
            // Both branches set both fields, so a reused wrapper keeps no stale bitmap or layer
            // info.
            if (resource == null) {
                resource = new BitmapResource();
                resource.mBitmap = bitmapEx;
                resource.mLayerInfo = layerInfo;
            } else {
                resource.mBitmap = bitmapEx;
                resource.mLayerInfo = layerInfo;
            }
            return resource;
        }

        private BitmapResource() {
        }

        @Override
        public BitmapEx getContent() {
            return mBitmap;
        }

        @Override
        public AEFragmentInfo.LayerInfo getLayerInfo() {
            return mLayerInfo;
        }
    }
}
