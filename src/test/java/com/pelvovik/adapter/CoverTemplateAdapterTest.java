/*
 * Checks that swapping in a new cover-template list while a template is still downloading leaves
 * the new item at that place clean. The adapter gets one template, which is then checked, and the
 * test waits on that template's zip to know its download ran. A one-item list then replaces it,
 * and position 0 is bound and asserted before the download is allowed to finish. Only after the
 * main looper has been drained does the test check that the new item's path stayed null.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.base.http.MD5;
import com.bumptech.glide.Glide;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.utils.PathUtils;
import com.ve.demo.content.LocalContent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The cover screen's template list, on the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverTemplateAdapterTest {

    @ClassRule
    public static final ExternalResource SERVER = LocalContent.server();

    /**
     * A new list while a template downloads: its item at that place shows no loading, and the download's end
     * unpacks nothing into it.
     */
    @Test
    public void aNewListTakesNoMarkOrDownloadOfTheOld() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The download path built below through getDownloadZip depends on this setup, so it has to
        // come before anything reads a path.
        PathUtils.initialize(context, null);
        String files = System.getProperty("content.server") + "files/";
        CoverTemplateAdapter adapter = new CoverTemplateAdapter(context, Glide.with(context));
        adapter.addStyles(new ArrayList<>(Collections.singletonList(new CoverTemplateInfo("1", files + "template_sunny.zip", ""))), -1);
        adapter.setChecked(0);
        CoverTemplateInfo next = new CoverTemplateInfo("2", files + "template_party.zip", "");
        adapter.addStyles(new ArrayList<>(Collections.singletonList(next)), 0);

        CoverTemplateAdapter.ItemHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.mLoadingView.getVisibility());

        File zip = new File(PathUtils.getDownloadZip(MD5.getMD5(files + "template_sunny.zip")));
        // The wait ends once the old template's zip is on disk, or earlier if the new item already
        // holds a path, which the final assertion then reports.
        LocalContent.waitFor(() -> zip.exists() || next.getPath() != null);
        // Fifty rounds of 20 ms, about one second, let the download's end post its callbacks, and
        // each idle() runs whatever has reached the main looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(next.getPath());
    }
}
