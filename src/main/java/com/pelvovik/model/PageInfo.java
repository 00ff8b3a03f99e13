/*
 * Pairs one Scene, fixed at construction, with two growing lists of caption items that callers
 * fill by appending and read back directly.
 */
package com.pelvovik.model;

import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * 书页: one page (scene) of a book video with the subtitles and text templates shown on it.
 */
public class PageInfo {
    private final Scene mScene;
    private final ArrayList<WordInfoExt> mWordList = new ArrayList<>();
    private final ArrayList<WordTemplateInfo> mWordTemplateList = new ArrayList<>();

    public PageInfo(Scene scene) {
        mScene = scene;
    }

    public Scene getScene() {
        return mScene;
    }

    /**
     * A null list is ignored. Items are appended after any already held, with no duplicate check,
     * so adding the same list twice keeps two copies.
     */
    public void addWordList(ArrayList<WordInfoExt> list) {
        if (list != null) {
            mWordList.addAll(list);
        }
    }

    public void addWordTemplateList(ArrayList<WordTemplateInfo> list) {
        if (list != null) {
            mWordTemplateList.addAll(list);
        }
    }

    public ArrayList<WordInfoExt> getWordList() {
        return mWordList;
    }

    public ArrayList<WordTemplateInfo> getWordTemplateList() {
        return mWordTemplateList;
    }
}
