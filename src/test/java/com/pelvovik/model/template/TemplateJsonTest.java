/*
 * Tests the template beans' JSON writing and reading, and TemplateInfo's writing of comic groups.
 * One test walks the bean source folder, fills each class's simple fields with distinct values,
 * writes them with toJson and reads the text into a new instance with readJson. It lists every
 * field whose written value does not come back. The other tests write masks, effects and media
 * from partial input and check what comes out. Tests that write files use temporary folders, and
 * the media test resets the SDK's initialised flag when it ends.
 */
package com.pelvovik.model.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.alvaza.models.MediaObject;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateMask;
import com.pelvovik.model.template.bean.TemplateMedia;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateJsonTest {

    /**
     * JUnit creates this folder before each test and deletes it, with everything written there,
     * afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Written on purpose without being read as given: SizeInfo's flags choose what is written, and a media's
     * segment type is kept within 0..2.
     */
    private static final List<String> NOT_DATA = Arrays.asList("SizeInfo.mHideXY", "SizeInfo.mHideWH",
            "TemplateMedia.segment");

    /**
     * Every value a template's part writes to its json (a number, flag or string whose change changes the json) is
     * read back into the same field.
     */
    @Test
    public void partsReadBackWhatTheyWrite() throws Exception {
        List<String> faults = new ArrayList<>();
        // The path is relative, so it resolves only when tests run with the module folder as
        // working directory; each .java file name is turned into a class name in the bean package.
        for (File source : new File("src/main/java/com/pelvovik/model/template/bean").listFiles()) {
            Class<?> type = Class.forName("com.pelvovik.model.template.bean." + source.getName().replace(".java", ""));
            Method toJson, readJson;
            Constructor<?> constructor;
            // A bean without toJson, readJson(JSONObject) or a no-argument constructor is skipped.
            try {
                toJson = type.getMethod("toJson");
                readJson = type.getMethod("readJson", JSONObject.class);
                constructor = type.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                continue;
            }
            constructor.setAccessible(true);
            Object part = constructor.newInstance();
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            // Each field gets its own value, counting up from 3, so a value read into the wrong
            // field is caught.
            int value = 3;
            for (Field field : fields) {
                set(field, part, value++);
            }
            Object json = toJson.invoke(part);
            if (json == null) {
                continue; // written through another method (the cover)
            }
            String written = json.toString();
            Object read = constructor.newInstance();
            // Reading into a fresh instance means values left in the original cannot hide a
            // missing read.
            readJson.invoke(read, new JSONObject(written));
            for (Field field : fields) {
                Object old = field.get(part);
                String name = type.getSimpleName() + "." + field.getName();
                // Null and object fields, and the names listed in NOT_DATA, are not compared.
                if (!(old instanceof Number || old instanceof Boolean || old instanceof String)
                        || NOT_DATA.contains(name)) {
                    continue;
                }
                set(field, part, 1000);
                // A field counts as written only if the value 1000 changes the JSON text; its old
                // value is restored before it is compared with the read copy.
                boolean isWritten = !written.equals(toJson.invoke(part).toString());
                field.set(part, old);
                if (isWritten && !old.equals(field.get(read))) {
                    faults.add(name + ": " + old + " -> " + field.get(read));
                }
            }
        }
        assertEquals(new ArrayList<String>(), faults);
    }

    /**
     * A comic's fragment takes its cover from the overlay it names, also when that overlay comes after the
     * number of scenes.
     */
    @Test
    public void aComicsFragmentTakesItsOverlaysCover() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        File folder = mFolder.newFolder();
        TemplateInfo info = new TemplateInfo();
        info.setLocalPath(folder.getPath());
        // Group writing is switched on so that writeInfo handles the fragment; the final assertion
        // expects the fragment's coverPath to be filled.
        info.setWriteGroup(true);
        // Two PNG images become two overlays, identified as overlay0 and overlay1, each with its
        // own media.
        for (int i = 0; i < 2; i++) {
            File image = new File(folder, "image" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            TemplateOverlay overlay = new TemplateOverlay();
            overlay.identifier = "overlay" + i;
            overlay.media = new TemplateMedia();
            overlay.media.setData(new MediaObject(image.getPath()));
            info.getOverlayList().add(overlay);
        }
        GroupFragment fragment = new GroupFragment();
        // The fragment names the second overlay, and the template has no scenes, so the named
        // overlay lies past the scene count.
        fragment.overlayList.add("overlay1");
        GroupInfo group = new GroupInfo();
        group.fragmentList.add(fragment);
        info.setGroupInfoList(new ArrayList<>(Arrays.asList(group)));
        // The sentinel stays in place if writeInfo has not returned within the join, so the null
        // check fails instead of the run hanging; the test expects writeInfo to return null.
        String[] state = {"not written"};
        // writeInfo runs on its own daemon thread, which is joined for up to 20 s.
        Thread writer = new Thread(() -> state[0] = info.writeInfo());
        writer.setDaemon(true);
        writer.start();
        writer.join(20000);
        assertNull(state[0]);
        assertEquals(info.getOverlayList().get(1).media.path, fragment.coverPath);
    }

    /**
     * A mask read from a template without its numbers (distance, radius, feather, degrees, edge) is written back
     * with its corner and its mask image.
     */
    @Test
    public void maskWithoutNumbersIsWrittenWhole() throws Exception {
        TemplateMask mask = new TemplateMask();
        // The JSON has a folder, a corner and an image, but none of the mask's numeric values.
        mask.readJson(new JSONObject("{\"folderPath\":\"Mask/heart\",\"topLeft\":{\"x\":0.1,\"y\":0.2},"
                + "\"maskImagePath\":\"Mask/heart.png\"}"));
        JSONObject json = mask.toJson();
        assertEquals("Mask/heart.png", json.optString("maskImagePath"));
        // A y of 0.2 coming back within 0.001 shows the corner was written despite the missing
        // numbers.
        assertEquals(0.2, json.getJSONObject("topLeft").getDouble("y"), 0.001);
    }

    /**
     * An effect read from a template without its times or a parameter's value, or with a speed that is no number, is
     * written with all its other values (the draft's too) rather than cut off at that value.
     */
    @Test
    public void effectWithoutNumbersIsWrittenWhole() throws Exception {
        TemplateEffect effect = new TemplateEffect();
        // The single uniform parameter has a frame with a time but no value, and the effect itself
        // has no times.
        effect.readJson(new JSONObject("{\"folderPath\":\"Effect/fx\",\"name\":\"Flash\",\"type\":\"flash\","
                + "\"uniformParam\":[{\"paramName\":\"strength\",\"type\":\"float\",\"frameArray\":[{\"time\":0}]}]}"));
        // org.json refuses NaN, so this checks that writing carries on past a speed that is not a
        // number.
        effect.speed = Float.NaN;
        JSONObject json = effect.toJson();
        assertEquals("Flash", json.optString("name"));
        assertEquals("strength", json.getJSONArray("uniformParam").getJSONObject(0).optString("paramName"));
        // toDraftJson must keep the effect's type as well.
        assertEquals("flash", effect.toDraftJson().optString("type"));
    }

    /**
     * A picture whose file name has no extension (as a gallery item's can be) is copied into the template being
     * written.
     */
    @Test
    public void mediaWithoutExtensionIsCopied() throws Exception {
        File dir = Files.createTempDirectory("template").toFile();
        File png = new File(dir, "picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File picture = new File(dir, "picture");
        // A second copy of the PNG is saved under a name without an extension.
        Files.copy(png.toPath(), picture.toPath());
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            TemplateMedia media = new TemplateMedia();
            media.setData(new MediaObject(png.getPath()));
            // The media's data comes from the PNG, and then its path is pointed at the
            // extensionless copy, which moveFile must copy.
            media.updatePath(picture.getPath());
            media.setContext(RuntimeEnvironment.getApplication());
            assertTrue(media.moveFile(dir.getPath(), TemplateUtils.mkDir(dir.getPath(), "Media"), "Media"));
            // The copy is named by the String hash of "picture", so it has no extension either.
            assertTrue(new File(dir, "Media/" + "picture".hashCode()).isFile());
        } finally {
            // Puts CoreHelper.mInitialized back to false even when an assertion fails.
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * Unlike the parcel test's helper, this one leaves short and byte fields alone, so their JSON
     * never changes and they are never compared.
     */
    private static void set(Field field, Object part, int n) throws Exception {
        Class<?> t = field.getType();
        if (t == int.class) field.setInt(part, n);
        else if (t == long.class) field.setLong(part, n * 1000L);
        else if (t == float.class) field.setFloat(part, n + 0.5f);
        else if (t == double.class) field.setDouble(part, n + 0.25);
        else if (t == boolean.class) field.setBoolean(part, !field.getBoolean(part));
        else if (t == String.class) field.set(part, "s" + n);
    }
}
