package com.alvaza.internal.editor.utils;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers the engine's request to split text into user-perceived characters (graphemes), so an
 * emoji or a letter with combining marks is laid out and animated as one. obj is the text; the
 * answer is an int array of the char offsets where each grapheme starts, followed by the text
 * length.
 */
public class GraphemeBreakListener implements EnhanceVideoEditor.GlobalMessageListener {

    static final int GLOBAL_MSG_GRAPHEME_BREAK = 4;

    @Override
    public int getWhat() {
        return GLOBAL_MSG_GRAPHEME_BREAK;
    }

    @Override
    public Object onHandleMessage(int arg1, int arg2, Object obj) {
        if (!(obj instanceof CharSequence)) {
            return null;
        }
        String text = obj.toString();
        BreakIterator iterator = BreakIterator.getCharacterInstance(Locale.getDefault());
        iterator.setText(text);
        List<Integer> breaks = new ArrayList<>();
        for (int offset = iterator.first(); offset != BreakIterator.DONE; offset = iterator.next()) {
            breaks.add(offset);
        }
        int[] result = new int[breaks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = breaks.get(i);
        }
        return result;
    }
}
