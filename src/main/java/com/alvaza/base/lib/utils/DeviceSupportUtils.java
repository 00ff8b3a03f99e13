/*
 * Decides from android.os.Build fields whether the device is excluded from two features, each
 * backed by a fixed brand/model table plus an optional runtime list. Callers register extra
 * entries with the add methods before querying. Entries are stored as brand and model joined by
 * SPLITLINE and split back with a quoted pattern when checked. Both checks uppercase BRAND and
 * MODEL with the default locale and match through isExists, so registered entries need upper-case
 * letters to match. getDeviceID separately builds a digit string from Build field lengths.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public final class DeviceSupportUtils {
    private static final String HAISI_CPU = "HI";
    /**
     * Separator between brand and model in stored custom entries; it holds regex metacharacters,
     * so splitting goes through Pattern.quote.
     */
    private static final String SPLITLINE = "^!___.^";
    /**
     * Runtime additions to the key-frame exclusion table, created on the first add and dropped by
     * clear.
     */
    private static ArrayList<String> customList;
    private static ArrayList<String> customRgbxIRList;
    /**
     * device not support AllKeyFrame
     */
    private static String[][] devices = new String[][]{{"HUAWEI", "HUAWEI P6"},
            {"HUAWEI", "NEXUS"}, {"HUAWEI", "ALE"}, {"HUAWEI", "EVA"},
            {"HUAWEI", "VIE"}, {"HUAWEI", "LON-AL"}, {"HUAWEI", "MHA-AL"},
            {"HONOR", "STF"}, {"HONOR", "DUK"}, {"HONOR", "KNT"},
            {"HONOR", "H60"},

            {"HONOR", "FRD"}, {"HONOR", "PRA"}, {"HUAWEI", "MT"},
            {"HUAWEI", "NXT"},

    };

    /**
     * Fixed exclusions for the image format check; each row is a brand, then a model substring.
     */
    private static String[][] UnSupportRgbxIRList = new String[][]{
            {"SAMSUNG", "N7100"},
    };

    /**
     * Resets only the key-frame list; the format list has its own clearUnRgbxList. Nulling it lets
     * the next add allocate afresh.
     */
    public static void clear() {
        if (customList != null) {
            customList.clear();
            customList = null;
        }
    }

    public static void addUnSupportAllKeyFrameDevice(final String _brand,
                                                     final String model) {
        // Null or empty parts are ignored, so every stored entry splits back into exactly two
        // non-empty parts, e.g. "A^!___.^B" becomes {"A","B"}.
        if (TextUtils.isEmpty(_brand) || TextUtils.isEmpty(model))
            return;
        if (customList == null)
            customList = new ArrayList<String>();
        customList.add(_brand + SPLITLINE + model);
    }

    public static boolean checkSupportAllKeyFrame() {
        // A HARDWARE value containing "HI" after uppercasing returns false before any brand/model
        // matching.
        String hdISHand = Build.HARDWARE.toUpperCase(Locale.getDefault());

        if (!TextUtils.isEmpty(hdISHand) && hdISHand.contains(HAISI_CPU))
            return false;// 海思CPU
        boolean support = true;

        final String brand = Build.BRAND.toUpperCase(Locale.getDefault());
        final String model = Build.MODEL.toUpperCase(Locale.getDefault());
        final int count = devices == null ? 0 : devices.length;
        if (count <= 0)
            return support;
        // Stops at the first matching row; one match is enough to mark the device unsupported.
        for (int i = 0; i < count; i++) {
            if (isExists(devices[i], brand, model)) {
                support = false;
                break;
            }
        }
        // Custom entries are consulted only when no built-in row matched.
        if (support && customList != null) {
            String[] custom = null;
            final int customCount = customList.size();
            if (customCount > 0) {
                for (int i = 0; i < customCount; i++) {
                    try {
                        custom = customList.get(i).split(Pattern.quote(SPLITLINE));
                    } catch (Exception e) {
                    }
                    if (isExists(custom, brand, model)) {
                        support = false;
                        break;
                    }
                }
            }
        }
        return support;
    }

    /**
     * Brand must be equal while the model only has to contain the entry's second part, e.g. entry
     * {"A","XY"} matches brand "A" with model "XY-100" but not brand "AB". Callers pass uppercased
     * Build values.
     */
    public static boolean isExists(String[] device, String brand, String model) {
        return device != null && device[0].equals(brand)
                && model.contains(device[1]);
    }

    public static String getDeviceID() {
        // Concatenates "35" with one digit per Build field, that field's length modulo 10. Since %
        // binds tighter than +, each term is a single digit and the result has 15 characters, e.g.
        // a BOARD of length 7 adds "7" and one of length 12 adds "2".
        return "35" + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
    }

    public static void clearUnRgbxList() {
        if (customRgbxIRList != null) {
            customRgbxIRList.clear();
            customRgbxIRList = null;
        }
    }

    public static void addUnSupportRgbxIRDevice(final String _brand,
                                                final String model) {
        if (TextUtils.isEmpty(_brand) || TextUtils.isEmpty(model))
            return;
        if (customRgbxIRList == null)
            customRgbxIRList = new ArrayList<String>();
        customRgbxIRList.add(_brand + SPLITLINE + model);
    }

    private static boolean checkFormatRGBX() {
        boolean suport = true;
        final String brand = Build.BRAND.toUpperCase(Locale.getDefault());
        final String model = Build.MODEL.toUpperCase(Locale.getDefault());
        // A device reporting no brand or model is treated as supported.
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(brand))
            return suport;
        final int count = UnSupportRgbxIRList == null ? 0
                : UnSupportRgbxIRList.length;
        if (count <= 0)
            return suport;
        for (int i = 0; i < count; i++) {
            if (isExists(UnSupportRgbxIRList[i], brand, model)) {
                suport = false;
                break;
            }
        }
        // Same lookup as the key-frame check, but against customRgbxIRList.
        if (suport && customRgbxIRList != null) {
            String[] custom = null;
            final int customCount = customRgbxIRList.size();
            if (customCount > 0) {
                for (int i = 0; i < customCount; i++) {
                    try {
                        custom = customRgbxIRList.get(i).split(Pattern.quote(SPLITLINE));
                    } catch (Exception e) {
                    }
                    if (isExists(custom, brand, model)) {
                        suport = false;
                        break;
                    }
                }
            }
        }

        return suport;
    }

    /**
     * Returns 2 when no exclusion matched and 1 when the device is listed.
     */
    public static int getImageReaderFormat() {
        return checkFormatRGBX() ? 2 : 1;
    }


}
