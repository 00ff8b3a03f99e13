/*
 * Keeps a shared list of font file paths, built by scanning one folder for files ending in .ttf or
 * .otf, compared case-insensitively. init rebuilds the list from scratch and release empties it;
 * getFonts hands out the list object itself, so callers see those later changes.
 */
package com.rd.xpkuisdk.manager;

import android.content.Context;

import com.rd.xpkuisdk.utils.MediaPathBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * The fonts the text editor offers: the .ttf/.otf files in the SDK's "fonts" folder.
 */
public class FontManager {
    private static final FontManager INSTANCE = new FontManager();
    private final ArrayList<String> fonts = new ArrayList<String>();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        fonts.clear();
        File[] files = new File(MediaPathBuilder.buildPath("", "fonts")).listFiles();
        // listFiles gives null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    fonts.add(f.getAbsolutePath());
                }
            }
        }
    }

    /** The fonts' file paths. */
    public ArrayList<String> getFonts() {
        return fonts;
    }

    public void release() {
        fonts.clear();
    }
}
