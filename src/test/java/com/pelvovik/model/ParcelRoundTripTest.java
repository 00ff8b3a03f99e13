/*
 * Checks by reflection that each listed Parcelable model reads back every simple field it writes.
 * For each class it builds an instance, fills its instance fields with distinct values, marshals
 * it, rebuilds a copy through CREATOR and checks that no bytes are left unread. Then it changes
 * each number, flag or string field alone to learn whether the parcel depends on it, and compares
 * only those fields with the copy. All mismatches are gathered so that one failure lists them all.
 */
package com.pelvovik.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * The editor's Parcelable models (drafts keep clips' VideoOb as parcels, screens pass the rest in Intents).
     */
    private static final String[] MODELS = {"MOInfo", "SrcMedia", "ParticleInfo", "MediaAnimParam",
            "equalizer.Equalizer", "equalizer.EqualizerItem", "VideoObjectPack", "WordInfoExt", "SoundInfo",
            "BeautyFaceInfo", "WordInfo", "StickerInfo", "FilterInfo", "TransitionTagInfo", "flower.Flower",
            "CurveInfo", "theme.MaterialPack", "theme.PackTimeLine", "theme.Material", "theme.MaterialPackItem",
            "subtitle.SubTimeArray", "SpeedCurveInfo", "GraffitiInfo", "CoverTemplateInfo", "ruler.DottedInfo",
            "ruler.RulerInfo", "CloudAuthorizationInfo", "MediaCoverInfo", "EffectsTag", "ExtSceneParam",
            "ExportInfo", "VideoOb", "doodle.DoodleInfo", "doodle.DoodleInfoConfig", "doodle.DoodleStep",
            "CollageInfo", "CategoryConfig", "AnimInfo"};

    /**
     * Every value a model writes to its parcel (a number, flag or string whose change changes the parcel) is read
     * back into the same field, and the reader takes the whole parcel.
     */
    @Test
    public void modelsReadBackWhatTheyWrite() throws Exception {
        List<String> faults = new ArrayList<>();
        for (String name : MODELS) {
            Class<?> type = Class.forName("com.pelvovik.model." + name);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) type.getField("CREATOR").get(null);
            Parcelable model;
            try {
                // A model without a no-argument constructor is built by reading an empty parcel
                // through its CREATOR.
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                model = (Parcelable) constructor.newInstance();
            } catch (NoSuchMethodException e) {
                model = (Parcelable) creator.createFromParcel(Parcel.obtain());
            }
            List<Field> fields = new ArrayList<>();
            // Collects the fields of the class and of its superclasses that are neither static nor
            // final, since only those can be set per instance.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            // Distinct values catch a reader that swaps fields; for example, an int, a long and a
            // float in that order get 7, 8000 and 9.5.
            int value = 7;
            for (Field field : fields) {
                set(field, model, value++);
            }
            byte[] written = marshall(model);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(written, 0, written.length);
            // The creator has to read from the start of the copied bytes.
            parcel.setDataPosition(0);
            Object read = creator.createFromParcel(parcel);
            // Any bytes still unread mean the creator read less than writeToParcel wrote.
            if (parcel.dataAvail() != 0) {
                faults.add(name + " leaves " + parcel.dataAvail() + " bytes");
            }
            for (Field field : fields) {
                Object old = field.get(model);
                // Null and object fields are skipped, since set leaves such fields unchanged
                // anyway.
                if (!(old instanceof Number || old instanceof Boolean || old instanceof String)) {
                    continue;
                }
                set(field, model, 1000);
                // A field counts as written only if setting it to 1000 changes the marshalled
                // bytes; its old value is restored before the next field is tried.
                boolean isWritten = !Arrays.equals(written, marshall(model));
                field.set(model, old);
                if (isWritten && !old.equals(field.get(read))) {
                    faults.add(name + "." + field.getName() + ": " + old + " -> " + field.get(read));
                }
            }
        }
        assertEquals(new ArrayList<String>(), faults);
    }

    /**
     * Each call marshals into a fresh parcel and recycles it, so the bytes from separate calls can
     * be compared.
     */
    private static byte[] marshall(Parcelable model) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Maps n onto the field's type, so 7 becomes 7000L, 7.5f, 7.25 or "s7". Booleans are flipped
     * whatever n is, and 1000 becomes -24 as a byte. Fields of other types are left as they are.
     */
    private static void set(Field field, Object model, int n) throws Exception {
        Class<?> t = field.getType();
        if (t == int.class) field.setInt(model, n);
        else if (t == long.class) field.setLong(model, n * 1000L);
        else if (t == float.class) field.setFloat(model, n + 0.5f);
        else if (t == double.class) field.setDouble(model, n + 0.25);
        else if (t == boolean.class) field.setBoolean(model, !field.getBoolean(model));
        else if (t == String.class) field.set(model, "s" + n);
        else if (t == short.class) field.setShort(model, (short) n);
        else if (t == byte.class) field.setByte(model, (byte) n);
    }
}
