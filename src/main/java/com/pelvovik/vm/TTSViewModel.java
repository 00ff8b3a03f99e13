/*
 * Maps Chinese language display names to Locales for text-to-speech. It offers the names as a
 * picker list and applies the chosen one to a TextToSpeech engine. The static map is refilled by
 * every constructor. The instance list fixes the display order. setLanguage turns a display name
 * or a Locale constant name into a setLanguage call and returns the engine's result code.
 */
package com.pelvovik.vm;

import android.speech.tts.TextToSpeech;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TTSViewModel extends ViewModel {

    /**
     * The map is static, so all instances share it. Each construction puts the same nine keys
     * again, which overwrites the entries with equal values.
     */
    public static Map<String, Locale> map = new HashMap<>();

    public TTSViewModel() {
        map.put("中文", Locale.CHINESE);

        map.put("英语", Locale.ENGLISH);
        map.put("法语", Locale.FRENCH);
        map.put("德语", Locale.GERMAN);
        map.put("加拿大语", Locale.CANADA);
        map.put("意大利语", Locale.ITALIAN);
        map.put("日语", Locale.JAPAN);
        map.put("韩语", Locale.KOREA);
        map.put("台湾话", Locale.TAIWAN);
    }

    /**
     * Filled by an instance initializer in this order, which is the order callers get from
     * getLanguageList. It holds the same nine names as the map keys.
     */
    private ArrayList<String> languageList = new ArrayList<>();

    {
        languageList.add("中文");

        languageList.add("英语");
        languageList.add("法语");
        languageList.add("德语");
        languageList.add("加拿大语");
        languageList.add("意大利语");
        languageList.add("日语");
        languageList.add("韩语");
        languageList.add("台湾话");
    }

    public ArrayList<String> getLanguageList() {
        return languageList;
    }

    /**
     * Display names are matched first, then English Locale constant names such as "UK" or "US". A
     * name matching neither skips the engine and returns 0. A null name throws
     * NullPointerException at the first equals.
     */
    public int setLanguage(String name, TextToSpeech textToSpeech) {
        int result = 0;
        if (name.equals("中文"))
            result = textToSpeech.setLanguage(Locale.CHINA);

        else if (name.equals("英语"))
            result = textToSpeech.setLanguage(Locale.ENGLISH);
        else if (name.equals("法语"))
            result = textToSpeech.setLanguage(Locale.FRANCE);
        else if (name.equals("德语"))
            result = textToSpeech.setLanguage(Locale.GERMAN);
        else if (name.equals("加拿大语"))
            result = textToSpeech.setLanguage(Locale.CANADA);
        else if (name.equals("意大利语"))
            result = textToSpeech.setLanguage(Locale.ITALIAN);
        else if (name.equals("日语"))
            result = textToSpeech.setLanguage(Locale.JAPAN);
        else if (name.equals("韩语"))
            result = textToSpeech.setLanguage(Locale.KOREA);
        else if (name.equals("台湾话"))
            result = textToSpeech.setLanguage(Locale.TAIWAN);
        else if (name.equals("CANADA_FRENCH"))
            result = textToSpeech.setLanguage(Locale.CANADA_FRENCH);//加拿大法语
        else if (name.equals("CHINESE"))
            result = textToSpeech.setLanguage(Locale.CHINESE);
        else if (name.equals("FRENCH"))
            result = textToSpeech.setLanguage(Locale.FRENCH);
        else if (name.equals("GERMANY"))
            result = textToSpeech.setLanguage(Locale.GERMANY);
        else if (name.equals("ITALY"))
            result = textToSpeech.setLanguage(Locale.ITALY);
        else if (name.equals("JAPANESE"))
            result = textToSpeech.setLanguage(Locale.JAPANESE);
        else if (name.equals("KOREA"))
            result = textToSpeech.setLanguage(Locale.KOREA);
        else if (name.equals("KOREAN"))
            result = textToSpeech.setLanguage(Locale.KOREAN);
        else if (name.equals("PRC"))
            result = textToSpeech.setLanguage(Locale.PRC);
        else if (name.equals("ROOT"))
            result = textToSpeech.setLanguage(Locale.ROOT);
        else if (name.equals("SIMPLIFIED_CHINESE"))
            result = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
        else if (name.equals("TRADITIONAL_CHINESE"))
            result = textToSpeech.setLanguage(Locale.TRADITIONAL_CHINESE);
        else if (name.equals("UK"))
            result = textToSpeech.setLanguage(Locale.UK);//英国英语
        else if (name.equals("US"))
            result = textToSpeech.setLanguage(Locale.US);//美国英语
        // Holds the engine's return value when a name matched, otherwise the initial 0.
        return result;
    }
}
