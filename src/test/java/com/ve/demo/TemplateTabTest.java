package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.alvaza.models.Scene;
import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.utils.PathUtils;
import com.ve.demo.content.LocalContent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home's template tab on the content server's stand-in: its sorts and templates, a search for words that
 * match and for words that don't (a result picked is refused with no key), and a template downloaded into the local
 * templates and opened in the book editor, where a background tile picked becomes a page's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateTabTest {

    @ClassRule
    public static final ExternalResource SERVER = LocalContent.server();

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view.isShown() && view instanceof TextView && !(view instanceof EditText)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static boolean shows(View view, String text) {
        if (view == null) {
            return false;
        }
        for (TextView tv : texts(view, new ArrayList<>())) {
            if (text.contentEquals(tv.getText())) {
                return true;
            }
        }
        return false;
    }

    private static void search(MainActivity home, String words) {
        EditText box = home.findViewById(R.id.etSearch);
        box.setText(words);
        // the keyboard's action key, as the field names it
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void templatesAreListedSearchedAndDownloaded() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tab_template).performClick();
        // the sorts after "all", whose page lists every template
        LocalContent.waitFor(() -> shows(home.findViewById(R.id.mainDataLayout), "Travel")
                && shows(home.findViewById(R.id.mainDataLayout), "Sunny day")
                && shows(home.findViewById(R.id.mainDataLayout), "Party"));
        View main = home.findViewById(R.id.mainDataLayout);

        View results = home.findViewById(R.id.searchDataLayout);
        search(home, "sun");
        LocalContent.waitFor(() -> shows(results, "Sunny day"));
        assertFalse(shows(results, "Party"));
        assertFalse(main.isShown());
        // a result picked is downloaded and, as the tab's are, refused with no key as SdkEntry.editMedia refuses
        for (TextView label : texts(results, new ArrayList<>())) {
            if ("Sunny day".contentEquals(label.getText())) {
                ((View) label.getParent()).performClick();
            }
        }
        LocalContent.waitFor(() -> home.getString(R.string.home_sdk_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());

        search(home, "snow");
        LocalContent.waitFor(() -> shows(results, home.getString(R.string.data_null)));

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isShown());
        // Sunny day picked, and Party while it downloads (left): at the download's end Sunny day, as a local template,
        // is read, to be opened in the book editor with its pages (behind the key check)
        ShadowToast.reset();
        for (String name : new String[]{"Sunny day", "Party"}) {
            for (TextView label : texts(home.findViewById(R.id.viewpager), new ArrayList<>())) {
                if (name.contentEquals(label.getText())) {
                    ((View) label.getParent()).performClick();
                }
            }
        }
        LocalContent.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.home_sdk_invalid)));
        assertNull(shadowOf(home).getNextStartedActivity());
        BookVideoActivity.newInstance(home, TemplateFragment.CODE_EDIT);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("Sunny day", TemplateManager.getInstance().getTemplateInfo().getBase().mName);
        assertEquals(2, TemplateManager.getInstance().getTemplateInfo().getScenesList().size());
        File[] folders = new File(PathUtils.getDownTemplate()).listFiles();
        assertEquals(1, folders.length);

        // in the book editor a background tile picked (Blue, downloaded) becomes the first page's picture
        AlvaZa.initialize(home, null, "key", "secret", false);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BookVideoActivity book = Robolectric.buildActivity(BookVideoActivity.class, started).setup().get();
        List<Scene> scenes = ReflectionHelpers.getField(book, "mSceneList");
        LocalContent.waitFor(() -> scenes.size() == 2 && ReflectionHelpers.getField(book, "mTransitionInfo") != null);
        // once built, the pages are listed on the strip
        LocalContent.waitFor(() -> ((RecyclerView) book.findViewById(com.pelvovik.R.id.rvScene)).getChildCount() == 2);
        book.findViewById(com.pelvovik.R.id.ll_change_bg).performClick();
        LocalContent.waitFor(() -> book.findViewById(com.pelvovik.R.id.rv_background) != null
                && ((RecyclerView) book.findViewById(com.pelvovik.R.id.rv_background)).getChildCount() == 2);
        // listed, with no empty mask above the list; the tile picked shows its check
        RecyclerView tiles = book.findViewById(com.pelvovik.R.id.rv_background);
        assertFalse(((View) tiles.getParent()).findViewById(com.pelvovik.R.id.mask).isShown());
        tiles.getChildAt(1).performClick();
        String blue = PathUtils.getBackgroundPath(System.getProperty("content.server") + "files/blue.png");
        LocalContent.waitFor(() -> blue.equals(scenes.get(0).getAllMedia().get(0).getMediaPath()));
        ImageView check = tiles.getChildAt(1).findViewById(com.pelvovik.R.id.img_last_check);
        assertTrue(check.isShown() && check.getDrawable() != null);
        ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
    }
}
