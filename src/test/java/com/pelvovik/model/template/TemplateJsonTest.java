package com.pelvovik.model.template;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateJsonTest {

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
        for (File source : new File("src/main/java/com/pelvovik/model/template/bean").listFiles()) {
            Class<?> type = Class.forName("com.pelvovik.model.template.bean." + source.getName().replace(".java", ""));
            Method toJson, readJson;
            Constructor<?> constructor;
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
            readJson.invoke(read, new JSONObject(written));
            for (Field field : fields) {
                Object old = field.get(part);
                String name = type.getSimpleName() + "." + field.getName();
                if (!(old instanceof Number || old instanceof Boolean || old instanceof String)
                        || NOT_DATA.contains(name)) {
                    continue;
                }
                set(field, part, 1000);
                boolean isWritten = !written.equals(toJson.invoke(part).toString());
                field.set(part, old);
                if (isWritten && !old.equals(field.get(read))) {
                    faults.add(name + ": " + old + " -> " + field.get(read));
                }
            }
        }
        assertEquals(new ArrayList<String>(), faults);
    }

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
