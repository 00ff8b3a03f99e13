package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.database.DraftData;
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

@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {

    /**
     * A draft saved to the SQLite store reads back as it was written (its json the same, the clip's
     * VideoOb parcel included); a second save overwrites its row, and an unknown id reads as none.
     */
    @Test
    public void draftIsSavedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(context, null, "key", "secret", false);
        // The store keeps the first Application's database; each test has its own Application.
        Field instance = DraftData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        MediaObject media = new MediaObject(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        media.setTimelineRange(1, 4);
        VideoOb videoOb = new VideoOb(media);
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
        info.setProportion(2, 9 / 16f);
        info.setPreviewSize(720, 1280);
        info.setDuration(3f);
        info.setExportConfiguration(new ExportConfiguration.Builder().setVideoMinSide(1080).get());

        DraftManager.getInstance().update(info, true);
        int id = info.getId();
        assertTrue(id > 0);
        com.google.gson.Gson gson = Gson.getInstance().getGson();
        ShortVideoInfoImp read = DraftManager.getInstance().queryOne(id);
        assertEquals(gson.toJson(info), gson.toJson(read));
        assertTrue(read.getSceneList().get(0).getAllMedia().get(0).getTag() instanceof VideoOb);

        read.setDuration(5f);
        assertEquals(id, DraftData.getInstance().update(read));
        assertEquals(5f, DraftManager.getInstance().queryOne(id).getDuration(), 0f);
        assertNull(DraftManager.getInstance().queryOne(id + 1));
    }
}
