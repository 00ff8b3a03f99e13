/*
 * Extracts the built-in mask packages from app assets, registers each with TemplateUtils and keeps
 * the returned id per mask name. It also unpacks downloaded mask packages and reads their
 * config.json. init(Context) must run first: it stores the context that getMaskList reads, and it
 * captures the stored mask version that decides whether each package is reused or unzipped again.
 * The name table, getMaskList, getName and getIndex share one index order, so a list position maps
 * straight to a mask name.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.R;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.mask.CircularRender;
import com.pelvovik.ui.mask.FiveStarRender;
import com.pelvovik.ui.mask.LinearRender;
import com.pelvovik.ui.mask.LoveRender;
import com.pelvovik.ui.mask.MirrorRender;
import com.pelvovik.ui.mask.QuadrilateralRender;
import com.pelvovik.ui.mask.RectangleRender;
import com.pelvovik.ui.mask.ShapeRender;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.models.MaskObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mask资源管理者
 *
 */
public class MaskManager {


    /**
     * 空
     */
    public static final String NONE = "none";

    public static final String RECTANGLE = "Rectangle";
    public static final String TEXT = "text";
    public static final String QUADRILATERAL = "Quadrilateral";
    public static final String SHAPE = "shape";
    /**
     * 需做反面蒙版特殊处理
     */
    public static final String PORTRAIT = "portrait";

    /**
     * 单例初始化类
     */
    private static volatile MaskManager instance = null;
    /**
     * 保存内置蒙版
     */
    private final HashMap<String, Integer> mRegisteredData = new HashMap<String, Integer>();
    /**
     * 当前本地版本号
     */
    private static final int MASK_VERSION = 5;

    /**
     * Index order matches getMaskList entry for entry, so a list position can be passed to
     * getName; for example position 4 is RECTANGLE, and getIndex("rectangle") returns 4.
     */
    private final String[] mName = new String[]{
            NONE,
            "Linear",
            "Mirror",
            "Round",
            RECTANGLE,
            TEXT,
            "Star",
            "Love",
            QUADRILATERAL,
            SHAPE,
    };

    private Context mContext;

    /**
     * Mask version saved by an earlier run, read once in init(Context) before the new value is
     * written; compared with MASK_VERSION to decide whether extracted folders can be reused.
     */
    private int maskVersion;

    private MaskManager() {
    }

    /**
     * 获得实例对象
     *
     * @return 实例对象
     */
    public static MaskManager getInstance() {
        if (instance == null) {
            synchronized (MaskManager.class) {
                if (instance == null) {
                    instance = new MaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化Mask资源
     *
     */
    public void init(Context context) {
        // Keeps the application context, which lives as long as the process, so the singleton
        // holds no shorter-lived context.
        mContext = context.getApplicationContext();
        // Read before the loop so every call below compares against the old stored version;
        // writing MASK_VERSION first would make outdated folders look current.
        maskVersion = AppConfiguration.getMaskVersion();

        // Starts at 2, so NONE and "Linear" are never extracted or registered here; every later
        // name, TEXT included, is.
        for (int i = 2; i < mName.length; i++){
            init(context, mName[i], null);
        }
        // Written after all packages are processed, whether or not each registration succeeded.
        AppConfiguration.setMaskVersion(MASK_VERSION);
    }

    public ArrayList<MaskInfo> getMaskList() {
        ArrayList<MaskInfo> list = new ArrayList<>();
        // mContext is read for every label, so init(Context) must have run; NONE and TEXT get no
        // renderer, and each other entry gets a new render object.
        list.add(new MaskInfo(mContext.getString(R.string.vemultitrack_none), R.drawable.none_gray, null));
        list.add(new MaskInfo(mContext.getString(R.string.mask_line), R.drawable.mask_line, new LinearRender(mContext)));
        list.add(new MaskInfo(mContext.getString(R.string.mask_parallel), R.drawable.mask_parallel, new MirrorRender(mContext)));
        list.add(new MaskInfo(mContext.getString(R.string.mask_circle), R.drawable.mask_circle, new CircularRender(mContext)));
        list.add(new MaskInfo(mContext.getString(R.string.mask_rectangle), R.drawable.mask_rectangle, new RectangleRender(mContext)));
        list.add(new MaskInfo(mContext.getString(R.string.water_mode_text), R.drawable.mask_text, null));
        list.add(new MaskInfo(mContext.getString(R.string.mask_star), R.drawable.mask_star, new FiveStarRender(mContext)));
        list.add(new MaskInfo(mContext.getString(R.string.mask_love), R.drawable.mask_love, new LoveRender(mContext)));
        list.add(new MaskInfo(mContext.getString(R.string.mask_polygon), R.drawable.mask_polygon, new QuadrilateralRender(mContext)));
        list.add(new MaskInfo(mContext.getString(R.string.vemultitrack_shape), R.drawable.mask_shape, new ShapeRender(mContext)));
        return list;
    }


    /**
     * 获取内置蒙版名字
     *
     * @param index 位置索引（对应mask_new中文件夹名称）
     * @return 内置蒙版名字
     */
    public String getName(int index) {
        if (index >= 0 && index < mName.length)
            return mName[index];
        else
            return null;
    }

    /**
     * 反向查找内置蒙版名字
     *
     * @param name 名字
     * @return 位置索引
     */
    public int getIndex(String name) {
        if (TextUtils.isEmpty(name))
            return -1;
        for (int i = 0; i < mName.length; i++) {
            if (name.equalsIgnoreCase(mName[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 添加到已经注册列表
     *
     * @param name 名字
     * @param id   id
     */
    public void add(String name, int id) {
        this.mRegisteredData.put(name, id);
    }

    /**
     * 获取已经注册的内置蒙版
     *
     * @param name 名字
     * @return id
     */
    public int getRegistered(String name) {
        // 0 means the name was never registered or was cleared by recycle; stored ids are always
        // above 0 because init rejects results of 0 or less.
        Integer number = mRegisteredData.get(name);
        if (number == null)
            return 0;
        return number;
    }


    /**
     * 初始化蒙版资源
     *
     * @param name 需要解压的蒙版名字
     * @return 是否成功
     */
    public boolean init(Context context, String name, MaskObject maskObject) {
        String zipName = "asset://mask_new/" + name + ".zip";
        String zipPath = PathUtils.getMaskPath(name);
        try {
            // Reuse the earlier extraction only when the stored version is at least MASK_VERSION
            // and the folder exists; its "file" subfolder is then registered. Otherwise the folder
            // is deleted, the asset is unzipped fresh, and zipPath takes the path that unzip
            // returns.
            if (maskVersion >= MASK_VERSION && PathUtils.fileExists(zipPath)) {
                zipPath += "/file";
            } else {
                FileUtils.deleteAll(zipPath);
                zipPath = com.alvaza.base.lib.utils.FileUtils.unzip(context, zipName, zipPath);
            }
        } catch (IOException e) {
            // On an extraction error the caller's mask id is reset to 0; registration below still
            // runs with zipPath as it stands.
            if (null != maskObject) {
                maskObject.setMaskId(0);
            }
        }

        int iResult = TemplateUtils.registeredMask(zipPath);
        // A result of 0 or less is a failed registration: nothing is recorded, and maskObject
        // keeps whatever id it had.
        if (iResult <= 0)
            return false;

        add(name, iResult);
        if (null != maskObject) {
            maskObject.setMaskId(iResult);
        }

        return true;
    }


    /**
     * 解析蒙版包config.json内容
     *
     * @return 蒙版配置，失败返回null
     */
    public MaskConfig parsing(ICategoryApi modelApi) {
        if (com.alvaza.base.lib.utils.FileUtils.isExist(modelApi.getLocalPath())) {
            String maskDirPath = PathUtils.getMaskPath(modelApi.getFile());
            // Unzips only when the target folder is absent, so a folder left by an earlier call is
            // reused without checking its contents.
            if (!com.alvaza.base.lib.utils.FileUtils.isExist(maskDirPath)) {
                try {
                    com.alvaza.base.lib.utils.FileUtils.unzip(modelApi.getLocalPath(), maskDirPath);
                } catch (IOException e) {
                    return null;
                }
            }
            if (!com.alvaza.base.lib.utils.FileUtils.isExist(maskDirPath)) {
                return null;
            }

            String configPath = PathUtils.getConfigPath(maskDirPath, "config.json");
            if (null != configPath) {
                String configContent = com.alvaza.base.lib.utils.FileUtils.readTxtFile(configPath);
                if (TextUtils.isEmpty(configContent))
                    return null;

                Type type = new TypeToken<MaskConfig>() {
                }.getType();
                // Gson maps the text to MaskConfig; the root path is set to the folder that holds
                // config.json, which getConfigPath may have found below maskDirPath.
                MaskConfig maskConfigInfo = (MaskConfig) Gson.getInstance().getGson().fromJson(configContent, type);

                if (maskConfigInfo != null) {
                    maskConfigInfo.setRootPath(new File(configPath).getParent());
                }
                return maskConfigInfo;
            }
        }

        return null;
    }

    /**
     * 释放资源
     */
    public void recycle() {
        // Only the name-to-id map is cleared; the context and stored version remain, so
        // init(Context, String, MaskObject) still works afterwards.
        mRegisteredData.clear();
    }
}
