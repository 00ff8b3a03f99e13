/*
 * Checks that drafts survive DraftManager and DraftData. One test saves a new draft from an
 * EditDataHandler through the manager's listener and reads it back. The other writes a full
 * ShortVideoInfoImp and compares its Gson form after reading, overwriting, listing and deleting.
 * Each test calls start() first so that the SDK is initialised and the store's singleton is
 * dropped. The save from the editor finishes asynchronously, so that test polls, idling the main
 * looper, until onEnd is called.
 */
package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoView;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.database.DraftData;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {

    /**
     * Returns the test's Application once the SDK is initialised; it must run before any
     * DraftManager or DraftData call in a test.
     */
    private static Context start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(context, null, "key", "secret", false);
        // The store keeps the first Application's database; each test has its own Application.
        Field instance = DraftData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return context;
    }

    /**
     * Saving from the editor makes a new draft of the editing screen's data in the background and then tells the
     * screen; leaving the editor forgets the current draft.
     */
    @Test
    public void editorSavesANewDraft() throws Exception {
        Context context = start();
        EditDataHandler handler = new EditDataHandler(context, null, null);
        StickerInfo sticker = new StickerInfo();
        sticker.setTimelineRange(0, 800);
        handler.addSticker(sticker, false);
        handler.setMusicPitch(0.7f);
        AtomicBoolean ended = new AtomicBoolean();
        DraftManager manager = DraftManager.getInstance();
        // Calling onExit before the save clears any current draft, so onSaveDraftAllCompulsory
        // starts a new one; the final assertion shows onExit leaves no current draft.
        manager.onExit();
        manager.setListener(new DraftManager.OnDraftListener() {
            public EditDataHandler getHandler() {
                return handler;
            }

            // Scenes and editor are null here; the values checked after the save come from the
            // handler and from getWidth and getHeight.
            public List<Scene> getScene() {
                return null;
            }

            public VirtualVideoView getEditor() {
                return null;
            }

            public void onEnd() {
                ended.set(true);
            }

            public int getWidth() {
                return 360;
            }

            public int getHeight() {
                return 640;
            }
        });
        manager.onSaveDraftAllCompulsory();
        // Polls up to 200 times at 20 ms, about 4 s in all, idling the main looper each round so
        // that onEnd can run once the background save ends.
        for (int i = 0; i < 200 && !ended.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ended.get());
        // The manager still holds the saved draft, so its id finds the stored row; the checks
        // expect sticker end 800, pitch 0.7 and height 640 from getHeight.
        ShortVideoInfoImp read = manager.queryOne(manager.getShortVideoInfoImp().getId());
        assertEquals(800, read.getStickerList().get(0).getEnd());
        assertEquals(0.7f, read.getMusicPitch(), 0f);
        assertEquals(640, read.getPreviewHeight());
        manager.onExit();
        assertNull(manager.getShortVideoInfoImp());
    }

    /**
     * A draft saved to the SQLite store reads back as it was written (its json the same, the clip's
     * VideoOb parcel included), in the list of drafts too; a second save overwrites its row, an unknown or deleted
     * id reads as none.
     */
    @Test
    public void draftIsSavedAndReadBack() throws Exception {
        Context context = start();

        MediaObject media = new MediaObject(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        media.setTimelineRange(1, 4);
        VideoOb videoOb = new VideoOb(media);
        // The VideoOb is set as the media's tag so the round trip can check that the tag comes
        // back as a VideoOb, both from queryOne and from queryAll.
        media.setTag(videoOb);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);

        ShortVideoInfoImp info = new ShortVideoInfoImp();
        info.setSceneList(Collections.singletonList(scene));
        StickerInfo sticker = new StickerInfo();
        sticker.setTimelineRange(500, 2500);
        sticker.setRectOriginal(new RectF(0.1f, 0.2f, 0.3f, 0.4f));
        info.setStickerList(new ArrayList<>(Collections.singletonList(sticker)));
        SoundInfo music = new SoundInfo();
        music.setPath("/music.mp3");
        music.setLineTime(0, 3000);
        music.setTrimTime(200, 3200);
        info.setMusicInfos(new ArrayList<>(Collections.singletonList(music)));
        com.alvaza.models.EffectInfo effect = new com.alvaza.models.EffectInfo(512);
        effect.setTag(new com.pelvovik.model.EffectsTag("/flash.zip", "Flash", "", 7));
        info.setEffectInfos(new ArrayList<>(Collections.singletonList(effect)));
        info.setProportion(2, 9 / 16f);
        info.setPreviewSize(720, 1280);
        info.setDuration(3f);
        info.setExportConfiguration(new ExportConfiguration.Builder().setVideoMinSide(1080).get());

        // The info has no id before this call; update with true gives it one, and the assertion
        // requires that id to be positive.
        DraftManager.getInstance().update(info, true);
        int id = info.getId();
        assertTrue(id > 0);
        com.google.gson.Gson gson = Gson.getInstance().getGson();
        ShortVideoInfoImp read = DraftManager.getInstance().queryOne(id);
        // Comparing the Gson JSON of both objects checks every serialised field at once; equal
        // strings mean the read draft matches the written one.
        assertEquals(gson.toJson(info), gson.toJson(read));
        assertTrue(read.getSceneList().get(0).getAllMedia().get(0).getTag() instanceof VideoOb);
        assertEquals(7, ((com.pelvovik.model.EffectsTag) read.getEffectInfos().get(0).getTag()).getNId());

        read.setDuration(5f);
        // Updating an existing draft returns the same id, and the next query sees the new duration
        // of 5, so the row was overwritten.
        assertEquals(id, DraftData.getInstance().update(read));
        assertEquals(5f, DraftManager.getInstance().queryOne(id).getDuration(), 0f);
        assertNull(DraftManager.getInstance().queryOne(id + 1));
        // queryAll must rebuild the clip's VideoOb tag as well, not only queryOne.
        ShortVideoInfoImp listed = DraftData.getInstance().queryAll().get(0);
        assertEquals(id, listed.getId());
        assertTrue(listed.getSceneList().get(0).getAllMedia().get(0).getTag() instanceof VideoOb);
        DraftData.getInstance().delete(id);
        assertNull(DraftManager.getInstance().queryOne(id));
    }
}
