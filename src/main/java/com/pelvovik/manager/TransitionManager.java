/*
 * Keeps a singleton map from the MD5 digest of a transition file URL to the core filter ID that
 * TemplateUtils registered for it, and turns TransitionInfo records into Transition objects.
 * initialize(Context) empties the map and registers every JSON or GLSL record stored in
 * TransitionData. fixTransition looks up or registers a filter ID, and for built-in entries it
 * matches the style name against localized strings to pick a TransitionType. recoverTransition
 * writes a filter ID back onto an existing Transition from its tag, re-registering when the map
 * has no entry. recycle empties the map, so lookups miss until entries are added again.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.database.TransitionData;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.http.MD5;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransitionManager {
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile TransitionManager instance;
    /**
     * Keyed by MD5 of the file URL, so a lookup must pass exactly the same URL string that was
     * registered.
     */
    private final HashMap<String, Integer> mRegisteredData = new HashMap<>();
    private Context mContext;

    private TransitionManager() {
    }

    /**
     * Double-checked locking: only the first callers take the class lock, and the second check
     * stops two racing threads from each creating an instance.
     */
    public static TransitionManager getInstance() {
        if (instance == null) {
            synchronized (TransitionManager.class) {
                if (instance == null) {
                    instance = new TransitionManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        // Cleared first so IDs from an earlier registration are dropped before the database
        // records are registered again.
        recycle();
        // Stores the application context rather than the caller's, so a passed-in Activity is not
        // retained.
        this.mContext = context.getApplicationContext();
        List<TransitionInfo> list = TransitionData.getInstance().queryAll();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                TransitionInfo info = list.get(i);
                // Only JSON and GLSL records are registered here; other file kinds are resolved
                // later by fixTransition.
                if (info.isJson() || info.isGlsl()) {
                    // For a positive ID this repeats the add already done inside initialize(info)
                    // with the same key and value; for a built-in type it stores whatever filter
                    // ID the record already carries, unless that ID is zero.
                    if (initialize(info))
                        add(info.getFile(), info.getCoreFilterId());
                }
            }
        }
    }

    /*
     * 注册转场：负值对应内置转场类型，正值为核心滤镜ID
     * */
    public boolean initialize(TransitionInfo info) {
        // The sign of the result selects the case: negative is an index into TransitionType,
        // positive is a core filter ID, and zero is treated as failure.
        int id = TemplateUtils.registeredTransition(info.getLocalPath());
        if (id < 0) {
            // Example: a result of -3 sets the type to TransitionType.values()[3]; a negative
            // result past the end of the enum falls through to return false.
            if (Math.abs(id) >= 0 && Math.abs(id) < TransitionType.values().length) {
                info.setType(TransitionType.values()[Math.abs(id)]);
                return true;
            }
        } else if (id > 0) {
            // A positive ID is both written onto the record and cached under its file URL, so
            // later getFilterId calls find it.
            info.setCoreFilterId(id);
            add(info.getFile(), info.getCoreFilterId());
            return true;
        }
        return false;
    }

    /**
     * Skips a zero ID, an empty URL and the literal text "null"; any other ID, including -1,
     * overwrites the entry for that URL.
     */
    public void add(String url, int filterId) {
        if (filterId == 0 || TextUtils.isEmpty(url) || "null".equals(url))
            return;
        mRegisteredData.put(MD5.getMD5(url), filterId);
    }

    /**
     * Returns -1 when the URL is empty or "null", when no key equals its MD5, or when the stored
     * value is null; callers treat -1 as not registered.
     */
    public int getFilterId(String url) {
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
            String md5 = MD5.getMD5(url);
            Iterator<Map.Entry<String, Integer>> it = mRegisteredData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                if (entry.getKey().equals(md5)) {
                    Integer val = entry.getValue();
                    return val != null ? val : -1;
                }
            }
        }
        return -1;
    }

    public void recycle() {
        mRegisteredData.clear();
    }


    /**
     * 修复转场设置
     */
    public Transition fixTransition(Context context, TransitionInfo info) {
        // Same as the three-argument form with a data ID of 0.
        return fixTransition(context, info, 0);
    }

    public Transition fixTransition(Context context, TransitionInfo info, int dataId) {
        TransitionType type = null;
        // The tag carries category, resource ID and data ID now, and path, URL and file type
        // later, so recoverTransition can rebuild the filter from it.
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setSortId(info.getCategory());
        tagInfo.setResourceId(info.getResourceId());
        tagInfo.setDataId(dataId);

        // Overwrites whatever filter ID the record held with the cached one, or -1 on a miss.
        info.setCoreFilterId(getFilterId(info.getFile()));
        if (info.isJson() || info.isGlsl()) {
            if (info.getCoreFilterId() == -1) {
                // On a miss the file is registered now; a built-in result sets the record's type
                // and leaves the filter ID at -1, so the type branch below is used.
                initialize(info);
                // If registration failed this stores -1 under the URL, which getFilterId reports
                // the same way as a miss.
                add(info.getFile(), info.getCoreFilterId());
            }
        } else {
            // A JPG becomes a gray-mask transition that uses the image at the local path.
            if (info.isJpg()) {
                type = TransitionType.TRANSITION_GRAY;
            } else if (info.isBuiltIn()) {
                // The style name comes from the URL, or from the name when the URL is null, and is
                // compared with localized strings, so a match depends on the context's current
                // language; no match leaves the type null.
                String styleName = info.getUrl();
                if (styleName == null) {
                    styleName = info.getName();
                }
                if (styleName != null) {
                    if (styleName.equals(context.getString(R.string.vemultitrack_none))) {
                        type = TransitionType.TRANSITION_NULL;
                    } else if (styleName.equals(context.getString(R.string.show_style_item_recovery))
                            || styleName.equals(context.getString(R.string.show_style_item_recovery_2))) {
                        type = TransitionType.TRANSITION_OVERLAP;
                    } else if (styleName.equals(context.getString(R.string.show_style_item_to_up))) {
                        type = TransitionType.TRANSITION_TO_UP;
                    } else if (styleName.equals(context.getString(R.string.show_style_item_to_down))) {
                        type = TransitionType.TRANSITION_TO_DOWN;
                    } else if (styleName.equals(context.getString(R.string.show_style_item_to_left))) {
                        type = TransitionType.TRANSITION_TO_LEFT;
                    } else if (styleName.equals(context.getString(R.string.show_style_item_to_right))) {
                        type = TransitionType.TRANSITION_TO_RIGHT;
                    } else if (styleName.equals(context.getString(R.string.show_style_item_flash_white))) {
                        type = TransitionType.TRANSITION_BLINK_WHITE;
                    } else if (styleName.equals(context.getString(R.string.show_style_item_flash_black))) {
                        type = TransitionType.TRANSITION_BLINK_BLACK;
                    }
                }
            } else {
                // Any other file kind yields a null-type transition flagged as an error, returned
                // without tag or title.
                Transition mTransition = new Transition(TransitionType.TRANSITION_NULL);
                mTransition.setIsError(true);
                return mTransition;
            }
        }
        Transition mTransition;
        // Priority order: a gray mask first, then a registered filter ID, then a transition type.
        if (type == TransitionType.TRANSITION_GRAY) {
            mTransition = new Transition(type, info.getLocalPath());
        } else if (info.getCoreFilterId() != -1) {
            mTransition = new Transition(info.getCoreFilterId());
        } else {
            // Example: a JSON record whose registration returned -3 reaches here with filter ID
            // -1, so the type set by initialize, values()[3], is used; a record with no type ends
            // as TRANSITION_NULL.
            if (type == null || type == TransitionType.TRANSITION_NULL)
                type = info.getType();
            if (type == null) {
                type = TransitionType.TRANSITION_NULL;
            }
            mTransition = new Transition(type);
        }
        // Path and URL are saved so a transition restored later can be re-registered from its own
        // tag.
        String path = info.getLocalPath();
        tagInfo.setPath(path);
        tagInfo.setUrl(info.getFile());
        tagInfo.setType(info.getFileType());
        mTransition.setTag(tagInfo);
        mTransition.setTitle(info.getName());
        return mTransition;
    }

    public void recoverTransition(Context context, Transition transition) {
        if (transition != null) {
            Object obj = transition.getTag();
            // A plain String tag is used both as the lookup key and as the path.
            if (obj instanceof String) {
                String path = (String) obj;
                int id = getFilterId(path);
                if (id == -1) {
                    // Only paths starting with "asset", in any letter case, are re-registered on a
                    // miss; other unknown strings leave the transition unchanged.
                    if (path.toLowerCase(Locale.getDefault()).startsWith("asset")) {
                        transition.setFilterId(fixTransition(context, new TransitionInfo(path, null, "transition", path, 0)).getFilterId());
                    }
                } else {
                    transition.setFilterId(id);
                }
            } else if (obj instanceof TransitionTagInfo) {
                TransitionTagInfo tagInfo = (TransitionTagInfo) obj;
                String path = tagInfo.getPath();
                String url = tagInfo.getUrl();
                int id = getFilterId(url);
                if (id == -1) {
                    // Rebuilds from the tag's URL and path with the transition's title, which also
                    // registers JSON and GLSL files again.
                    id = fixTransition(context, new TransitionInfo(url, null, transition.getTitle(), path, 0)).getFilterId();
                    // Still unresolved, so the existing type decides what can be restored.
                    if (id == -1) {
                        TransitionType type = transition.getType();
                        if (type == TransitionType.TRANSITION_GRAY) {
                            transition.setGrayAlphaPath(tagInfo.getPath());
                        } else if (type == TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
                            // Registers the saved path directly, using the same sign convention as
                            // initialize(TransitionInfo).
                            id = TemplateUtils.registeredTransition(tagInfo.getPath());
                            if (id < 0) {
                                if (Math.abs(id) >= 0 && Math.abs(id) < TransitionType.values().length) {
                                    transition.setType(TransitionType.values()[Math.abs(id)]);
                                }
                            } else if (id > 0) {
                                transition.setFilterId(id);
                            }
                        }
                        // Returns early so that a -1 is never written as the filter ID.
                        return;
                    }
                }
                transition.setFilterId(id);
            }
        }
    }

    /**
     * Returns one of seven built-in styles at random; styleArray and styleName are parallel, so
     * index v gives both the type and its title.
     */
    public Transition getRandom(Context context) {
        // TOTAL 7
        final TransitionType[] styleArray = new TransitionType[]{
                TransitionType.TRANSITION_OVERLAP,
                TransitionType.TRANSITION_TO_UP,
                TransitionType.TRANSITION_TO_DOWN,
                TransitionType.TRANSITION_TO_LEFT,
                TransitionType.TRANSITION_TO_RIGHT,
                TransitionType.TRANSITION_BLINK_WHITE,
                TransitionType.TRANSITION_BLINK_BLACK
        };
        final String[] styleName = new String[]{
                context.getString(R.string.show_style_item_recovery),
                context.getString(R.string.show_style_item_to_up),
                context.getString(R.string.show_style_item_to_down),
                context.getString(R.string.show_style_item_to_left),
                context.getString(R.string.show_style_item_to_right),
                context.getString(R.string.show_style_item_flash_white),
                context.getString(R.string.show_style_item_flash_black)
        };

        // Math.random() lies in [0, 1), so v is 0 to 6; for example 0.5 * 7 = 3.5 truncates to 3,
        // which gives TRANSITION_TO_LEFT.
        int v = (int) (Math.random() * 7);
        Transition transition = new Transition(styleArray[v]);
        transition.setTitle(styleName[v]);
        return transition;
    }
}
