package com.pelvovik.handler.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvaza.AlvaZa;
import com.alvaza.models.EffectInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EditDataHandlerTest {

    private static StickerInfo sticker(int start, int end) {
        StickerInfo info = new StickerInfo();
        info.setTimelineRange(start, end);
        return info;
    }

    private static SoundInfo sound(int id) {
        SoundInfo info = new SoundInfo();
        info.setId(id);
        return info;
    }

    /**
     * The editor edits copies of the draft's lists: a sticker goes in once, a caption deleted as a sticker goes too,
     * and the draft keeps what it had until it is saved.
     */
    @Test
    public void editsStickersAndCaptionsOnCopiesOfTheDraft() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        ShortVideoInfoImp draft = new ShortVideoInfoImp();
        StickerInfo saved = sticker(0, 1000);
        draft.setStickerList(new ArrayList<>(Collections.singletonList(saved)));
        EditDataHandler handler = new EditDataHandler(RuntimeEnvironment.getApplication(), draft, null);

        StickerInfo added = sticker(1000, 2000);
        assertEquals(1, handler.addSticker(added, false));
        assertEquals(1, handler.addSticker(added, false));
        assertEquals(Arrays.asList(saved, added), handler.getStickerList());
        assertEquals(Collections.singletonList(saved), draft.getStickerList());

        WordInfoExt caption = new WordInfoExt();
        handler.addWordNewInfo(caption, false);
        assertTrue(handler.deleteSticker(caption));
        assertTrue(handler.getWordNewList().isEmpty());
        assertFalse(handler.deleteSticker(caption));
    }

    /**
     * Audio: a recording is undone last first; music updated by id takes the place of the item with that id in
     * whichever list holds it, and new music is added; unmuting brings back the last volume.
     */
    @Test
    public void editsAudio() {
        EditDataHandler handler = new EditDataHandler(RuntimeEnvironment.getApplication(), null, null);
        SoundInfo first = sound(1), second = sound(2);
        handler.addAudio(first);
        handler.addAudio(second);
        assertSame(second, handler.deleteAudio());
        assertSame(first, handler.deleteAudio());
        assertNull(handler.deleteAudio());

        handler.addSound(sound(5), false);
        SoundInfo newSound = sound(5);
        handler.updateMusic(newSound, false);
        assertEquals(Collections.singletonList(newSound), handler.getSoundInfoList());
        assertTrue(handler.getMusicInfoList().isEmpty());
        handler.updateMusic(sound(6), false);
        assertEquals(1, handler.getMusicInfoList().size());
        assertTrue(handler.isRemoveMVMusic());

        handler.setFactor(80);
        handler.setFactor(0);
        handler.setMute(true);
        handler.setMute(false);
        assertEquals(80, handler.getFactor());
    }

    /**
     * A book page deleted takes the stickers and effects starting in it along, and what follows moves back by its
     * length; a page copied moves what follows on.
     */
    @Test
    public void pagesMoveTheirItems() {
        EditDataHandler handler = new EditDataHandler(RuntimeEnvironment.getApplication(), null, null);
        StickerInfo inPage = sticker(1000, 1500), after = sticker(3000, 4000), before = sticker(0, 500);
        handler.addStickerList(Arrays.asList(before, inPage, after));
        EffectInfo effect = new EffectInfo().setTimelineRange(2.5f, 3f);
        handler.addEffect(effect, false);
        handler.deleteOffsetTime(1000, 2000, 2000, 10000, -1000);
        assertEquals(Arrays.asList(before, after), handler.getStickerList());
        assertEquals(2000, after.getStart());
        assertEquals(3000, after.getEnd());
        assertEquals(0, before.getStart());
        assertEquals(1.5f, effect.getStartTime(), 1e-4f);

        handler.addOffsetTime(1000, 10000, 500);
        assertEquals(2500, after.getStart());
        assertEquals(0, before.getStart());
    }
}
