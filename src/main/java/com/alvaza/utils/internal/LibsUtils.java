/*
 * Loads three native libraries once per process, either from a plugin directory with per-ABI jni
 * folders or else from the app's own native libraries. The public loadLibrary stores the plugin
 * path in static state and loads the libraries in a fixed order. The private overload picks the
 * ABI folder, adds it to the app class loader's native search list by reflection, then loads the
 * file by its absolute path.
 */
package com.alvaza.utils.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.alvaza.base.lib.utils.CpuInfoReader;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal", "AccessStaticViaInstance"})
public class LibsUtils {

    // Set by the public loadLibrary before any library loads and read by the private overload;
    // null or a missing directory sends every load to System.loadLibrary.
    private static File mPluginPath = null;
    // Becomes true only after all three loads return, so a load that throws leaves it false and a
    // later call starts over from VEBase.
    static boolean sLibraryLoaded = false;

    // The path is only taken while the flag is false; once it is set, later calls with a different
    // path do nothing.
    public static void loadLibrary(Context context, File path) {
        if (!sLibraryLoaded) {
            mPluginPath = path;
            loadLibrary(context, "VEBase");
            loadLibrary(context, "AlvaZa");
            loadLibrary(context, "AlvaZaImpl");
            sLibraryLoaded = true;
        }
    }

    // With an existing plugin dir, this loads e.g. jni/arm64-v8a/libAlvaZa.so from it. Without
    // one, it falls back to System.loadLibrary and the app's own native dirs. x86 is checked
    // first; any other CPU gets arm64-v8a or armeabi-v7a by process bitness.
    private static void loadLibrary(Context context, String libName) {
        if (mPluginPath != null && mPluginPath.exists()) {
            File libFile = null;
            if (CpuInfoReader.isX86CPU()) {
                libFile = new File(mPluginPath, String.format("jni/%s/lib%s.%s", "x86", libName, "so"));
            } else {
                boolean isArt64 = isART64(context);
                String name = isArt64 ? "arm64-v8a" : "armeabi-v7a";
                libFile = new File(mPluginPath, String.format("jni/%s/lib%s.%s", name, libName, "so"));
            }
            // The folder goes into the class loader's search list before System.load, so lookups
            // of other library names through this class loader also find the plugin copies.
            appendNativeDir(context, libFile.getParentFile());
            System.load(libFile.getAbsolutePath());
        } else {
            System.loadLibrary(libName);
        }
    }

    // Prepends newDir to nativeLibraryDirectories of the class loader's internal path list. Any
    // failure is swallowed, including a class loader that is not a PathClassLoader, which leaves
    // the list unchanged while the caller still goes on to System.load.
    private static void appendNativeDir(Context context, File newDir) {
        try {
            //获取应用上下文class load
            PathClassLoader pathClassLoader = ((PathClassLoader) context.getClassLoader());
            String BaseDexClassLoader = "dalvik.system.BaseDexClassLoader";
            Class clazz = Class.forName(BaseDexClassLoader);
            // 获取类的成员变量“pathList”
            Field pathListField = clazz.getDeclaredField("pathList");
            // 取消Java的权限检查
            pathListField.setAccessible(true);
            // 提取出成员变量“pathList”的值
            Object dexPathList = pathListField.get(pathClassLoader);
            // 接下来是获取pathList中的成员变量nativeLibraryDirectories
            Field nativeLibraryDirectoriesField = dexPathList.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                File[] oldDirs = (File[]) nativeLibraryDirectoriesField.get(dexPathList);
                if (oldDirs != null) {
                    for (File oldDir : oldDirs) {
                        if (equalFile(oldDir, newDir)) {
                            return;
                        }
                    }
                }
                // For example, old [appLibDir] and newDir pluginDir give a length-2 array
                // [pluginDir, appLibDir]; index 0 makes the plugin folder searched first.
                int NewLength = 1 + (oldDirs == null ? 0 : oldDirs.length);
                File[] files = (File[]) Array.newInstance(File.class, NewLength);
                Array.set(files, 0, newDir);
                for (int i = 1; i < NewLength; i++) {
                    Array.set(files, i, oldDirs[i - 1]);
                }
                nativeLibraryDirectoriesField.set(dexPathList, files);
            } else {
                ArrayList<File> dirs = (ArrayList<File>) AlvaZaUtils.cast(nativeLibraryDirectoriesField
                        .get(dexPathList));
                ArrayList<File> newDirs = null;
                if (dirs != null) {
                    for (File oldDir : dirs) {
                        if (equalFile(oldDir, newDir)) {
                            return;
                        }
                    }
                    // A clone is changed and set back rather than the live list being modified in
                    // place.
                    newDirs = (ArrayList<File>) AlvaZaUtils.cast(dirs.clone());
                } else {
                    newDirs = new ArrayList<File>();
                }
                newDirs.add(0, newDir);
                nativeLibraryDirectoriesField.set(dexPathList, newDirs);

            }

        } catch (Exception e) {
        }

    }

    private static boolean equalFile(File f0, File f1) {
        return (f0 == f1 || (f0 != null && f0.equals(f1)));
    }


    private static boolean isART64(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Process.is64Bit();
        } else {
            //look up the "art" library through the class loader's findLibrary method
            Method method;
            try {
                ClassLoader cl = context.getClassLoader();
                method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                method.setAccessible(true);
                // The path the class loader resolves for libart shows the runtime's bitness: a
                // path containing lib64 means 64-bit, and no path means 32-bit.
                String so = (String) method.invoke(cl, "art");
                return so != null && so.contains("lib64");
            } catch (Exception e) {
                // If reflection fails, the CPU's ABI stands in, which tells what the hardware
                // supports rather than how this process runs.
                return is64bitCPU();
            }
        }
    }

    // True when the first supported ABI (or CPU_ABI before API 21) contains arm64; an empty list
    // or an x86 ABI gives false.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean is64bitCPU() {
        String abi = null;
        if (Build.VERSION.SDK_INT >= 21) {
            String[] abi64Name = Build.SUPPORTED_ABIS;
            if (abi64Name.length > 0)
                abi = abi64Name[0];
        } else {
            abi = Build.CPU_ABI;
        }
        return abi != null && abi.contains("arm64");
    }

    public static boolean isLibraryLoaded() {
        return sLibraryLoaded;
    }
}
