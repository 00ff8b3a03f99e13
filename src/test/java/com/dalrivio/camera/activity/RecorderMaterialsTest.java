package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.RecorderTempFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.ve.demo.content.LocalContent;
import com.ve.demo.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's material lists (LUT filters, particles, AE templates, music) on the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderMaterialsTest {

    @ClassRule
    public static final ExternalResource SERVER = LocalContent.server();

    private ActivityController<RecorderActivity> mCamera;

    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        Device.setUp();
    }

    @After
    public void uninitialize() {
        if (mCamera != null) {
            mCamera.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
    }

    private RecorderActivity open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        mCamera = Robolectric.buildActivity(RecorderActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RecorderActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mCamera.get();
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view.isShown() && view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * The panel's item whose caption is text, once shown.
     */
    private static View item(RecorderActivity camera, String text) throws Exception {
        List<View> found = new ArrayList<>();
        LocalContent.waitFor(() -> {
            found.clear();
            for (TextView tv : texts(camera.findViewById(R.id.fragment), new ArrayList<>())) {
                if (text.contentEquals(tv.getText())) {
                    found.add((View) tv.getParent());
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * A LUT filter picked is downloaded and set on the camera; a song downloaded and picked is the menu's track.
     */
    @Test
    public void aFilterAndASongArePickedDownloadedAndSet() throws Exception {
        RecorderActivity camera = open(new Intent());
        camera.findViewById(R.id.tvFilter).performClick();
        // the sort's filters once each, named by the sort
        View warm = item(camera, "W1");
        assertEquals(2, ((ViewGroup) warm.getParent()).getChildCount());
        // picked until it is set (the list takes taps half a second apart)
        LocalContent.waitFor(() -> warm.performClick()
                && ReflectionHelpers.getField(com.alvaza.recorder.RecorderManager.get(), "mLookUpFilterPath") != null);
        camera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        camera.findViewById(R.id.tv_music).performClick();
        View morning = item(camera, "Morning");
        // the music panel leaves the whole menu column above it
        assertTrue(camera.findViewById(R.id.fragment).getTop() >= camera.findViewById(R.id.svMenu).getBottom());
        while (morning.findViewById(R.id.down_state) == null) {
            morning = (View) morning.getParent();
        }
        morning.findViewById(R.id.down_state).performClick();
        View row = morning;
        LocalContent.waitFor(() -> row.findViewById(R.id.item_add) != null && row.findViewById(R.id.item_add).isShown());
        row.findViewById(R.id.item_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning", ((TextView) camera.findViewById(R.id.tv_music)).getText().toString());
    }

    /**
     * A "same style" template handed to the camera (SdkEntry.gotoRecorderTemplate) is applied once the server's
     * templates are listed: downloaded, read, and its length is the recording's.
     */
    @Test
    public void aSameStyleTemplateIsDownloadedAndApplied() throws Exception {
        AETemplateInfo same = new AETemplateInfo();
        same.setUrl(System.getProperty("content.server") + "files/ae_slow.zip");
        same.setName("Slow");
        RecorderActivity camera = open(new Intent().putExtra("ae_Info", same));
        item(camera, "Beat");
        item(camera, "Slow");
        LocalContent.waitFor(() -> (int) ReflectionHelpers.getField(camera, "mMaxTime") == 4000);
    }

    /**
     * A template page of the given sort, hosted in the camera's panel, listing the given templates.
     */
    private static RecorderTempFragment templates(RecorderActivity camera, String sort, AETemplateInfo... infos)
            throws Exception {
        RecorderTempFragment page = RecorderTempFragment.newInstance(null, sort);
        camera.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, page).commitNow();
        List<AETemplateInfo> list = ReflectionHelpers.getField(page, "mAEInfos");
        for (AETemplateInfo info : infos) {
            new File(RecorderTempFragment.getAEFilePath(info)).delete();
            list.add(info);
        }
        page.updateItem(sort);
        LocalContent.waitFor(() -> ((RecyclerView) page.getView().findViewById(R.id.rv_data)).getAdapter()
                .getItemCount() == infos.length);
        return page;
    }

    private static AETemplateInfo template(String name, String url, String updatetime) {
        AETemplateInfo info = new AETemplateInfo();
        info.setName(name);
        info.setUrl(url);
        info.setUpdatetime(updatetime);
        return info;
    }

    /**
     * A template whose download is no template (here a picture) stays listed as it was.
     */
    @Test
    public void aTemplateThatIsNoTemplateStaysListed() throws Exception {
        RecorderActivity camera = open(new Intent());
        AETemplateInfo green = template("Green", System.getProperty("content.server") + "files/green.png", "0");
        RecorderTempFragment page = templates(camera, "1701", green);
        page.getPosition(0);
        LocalContent.waitFor(() -> ReflectionHelpers.getField(page, "mDownLoadUtils") == null);
        List<AETemplateInfo> list = ReflectionHelpers.getField(page, "mAEInfos");
        assertEquals(green, list.get(0));
    }

    /**
     * Two cut-out templates (copied out of the app) picked one after the other: each is read into its own place.
     */
    @Test
    public void twoCutoutTemplatesPickedAtOnceKeepTheirPlaces() throws Exception {
        RecorderActivity camera = open(new Intent());
        AETemplateInfo a = template("A", "turnPages.zip", "1"), b = template("B", "turnPages.zip", "2");
        RecorderTempFragment page = templates(camera, "segmentation", a, b);
        page.getPosition(0);
        page.getPosition(1);
        List<AETemplateInfo> list = ReflectionHelpers.getField(page, "mAEInfos");
        LocalContent.waitFor(() -> list.get(0).getDataPath() != null && list.get(1).getDataPath() != null);
        assertEquals("A", list.get(0).getName());
        assertEquals("B", list.get(1).getName());
    }

    /**
     * A template whose download fails for want of network after its page has gone is let go, the camera running on.
     */
    @Test
    public void aDownloadFailingAfterItsPageWentIsLetGo() throws Exception {
        RecorderActivity camera = open(new Intent());
        AETemplateInfo far = template("Far", "http://127.0.0.1:9/far.zip", "0");
        RecorderTempFragment page = templates(camera, "1701", far);
        page.getPosition(0);
        camera.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        for (Context context : new Context[]{camera, RuntimeEnvironment.getApplication()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        LocalContent.waitFor(() -> ReflectionHelpers.getField(page, "mDownLoadUtils") == null);
        assertFalse(camera.isFinishing());
    }

    /**
     * A new list arriving while the cached templates of the one before are still being read is listed as it came,
     * with no template of the one before.
     */
    @Test
    public void aNewListWhileTheOldIsReadKeepsNoneOfTheOld() throws Exception {
        RecorderActivity camera = open(new Intent());
        RecorderTempFragment page = templates(camera, "1701");
        List<AETemplateInfo> list = ReflectionHelpers.getField(page, "mAEInfos");
        AETemplateInfo old = template("Old", "old.zip", "0");
        try (InputStream in = camera.getAssets().open("turnPages.zip")) {
            Files.copy(in, new File(RecorderTempFragment.getAEFilePath(old)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        for (int i = 0; i < 300; i++) {
            list.add(template("Old", "old.zip", "0"));
        }
        page.updateItem("1701");
        for (int i = 0; i < 50 && list.get(0).getDataPath() == null; i++) {
            Thread.sleep(1);
        }
        // the new list, as the listing hands it over
        list.clear();
        for (int i = 0; i < 300; i++) {
            list.add(template("New", "new.zip", "0"));
        }
        page.updateItem("1701");
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        for (AETemplateInfo info : list) {
            assertEquals("New", info.getName());
        }
        assertEquals(300, ((RecyclerView) page.getView().findViewById(R.id.rv_data)).getAdapter().getItemCount());
    }

    /**
     * A particle picked, downloaded and about to apply, then removed (the sorts' first entry) before it applies: the
     * panel stays, with no effect.
     */
    @Test
    public void aParticleRemovedBeforeItAppliesStaysRemoved() throws Exception {
        RecorderActivity camera = open(new Intent());
        camera.findViewById(R.id.tvParticle).performClick();
        LocalContent.waitFor(() -> camera.findViewById(R.id.rvData) != null
                && ((RecyclerView) camera.findViewById(R.id.rvData)).getChildCount() == 2);
        ((RecyclerView) camera.findViewById(R.id.rvData)).getChildAt(0).performClick();
        Fragment panel = camera.getSupportFragmentManager().findFragmentById(R.id.fragment);
        LocalContent.waitFor(() -> ReflectionHelpers.getField(panel, "mParticleInfo") != null);
        ((RecyclerView) camera.findViewById(R.id.rvSort)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ReflectionHelpers.getField(panel, "mParticleInfo"));
        assertTrue(camera.findViewById(R.id.fragment).isShown());
    }


}
