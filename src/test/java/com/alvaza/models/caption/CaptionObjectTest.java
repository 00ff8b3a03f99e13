package com.alvaza.models.caption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseArray;

import com.alvaza.AlvaZa;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.utils.internal.CaptionViewUtils;
import com.alvaza.utils.internal.FontSystemHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CaptionObjectTest {

    // The engine's media classes refuse to load before the SDK is initialised
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    private static final RectF SHOW = new RectF(0.3f, 0.4f, 0.7f, 0.6f);
    private static final RectF TEXT = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

    /**
     * A caption with a frame picture and text, once applied, is one rendered picture for the video:
     * at the caption's time, in the middle of the frame, turned the other way.
     */
    @Test
    public void appliedCaptionBecomesARenderedSubtitle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File frame = frame(context, "caption-frame.png");
        CaptionObject caption = new CaptionObject();
        caption.setParentSize(720, 1280);
        caption.setFrameArray(0, SHOW, TEXT, frame.getPath(), false, new RectF(), false, 1f);
        caption.setText("Hello");
        caption.setTimelineRange(1f, 3f, false);
        caption.rotateCaption(30.6f);
        caption.apply(false);

        assertEquals(1, caption.getList().size());
        CaptionLiteObject subtitle = caption.getList().get(0);
        assertNotNull(subtitle.getBytes());
        assertEquals(1f, subtitle.getTimelineStart(), 0f);
        assertEquals(3f, subtitle.getTimelineEnd(), 0f);
        assertEquals(-31, subtitle.getAngle());
        assertEquals(0.5f, subtitle.getShowRectF().centerX(), 0.01f);
        assertEquals(0.5f, subtitle.getShowRectF().centerY(), 0.01f);
    }

    /**
     * An animated caption whose style names frames but no time segments keeps showing its frames as time goes on.
     */
    @Test
    public void animatedCaptionWithoutTimeSegmentsGoesOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File frame = frame(context, "caption-frame.png");
        SparseArray<FrameInfo> frames = new SparseArray<>();
        frames.put(0, new FrameInfo(0, frame.getPath()));
        frames.put(1, new FrameInfo(100, frame.getPath()));
        CaptionObject caption = new CaptionObject();
        caption.setCaptionType(CaptionObject.CaptionType.special);
        caption.setParentSize(720, 1280);
        caption.setFrameArray(0, SHOW, TEXT, frames, null, false, new RectF(), false, 1f);
        caption.setText("Hello");
        caption.apply(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, caption.getList().size());
    }

    /**
     * A caption style needs a show area, a text area, a frame, and a stretch area when it stretches.
     */
    @Test
    public void frameArrayRefusesAnIncompleteStyle() {
        CaptionObject caption = new CaptionObject();
        assertThrows(InvalidArgumentException.class,
                () -> caption.setFrameArray(0, null, TEXT, "/a.png", false, new RectF(), false, 1f));
        assertThrows(InvalidArgumentException.class,
                () -> caption.setFrameArray(0, SHOW, new RectF(), "/a.png", false, new RectF(), false, 1f));
        assertThrows(InvalidArgumentException.class,
                () -> caption.setFrameArray(0, SHOW, TEXT, "/a.png", true, new RectF(), false, 1f));
    }

    /**
     * A caption line whose second letter alone is wider than the text box still wraps: the wide
     * letter gets a line of its own.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wrapGivesALetterWiderThanTheBoxItsOwnLine() throws Exception {
        Paint paint = new Paint();
        paint.setTextSize(40);
        int maxWidth = Math.round(paint.measureText("i")) + 2;
        AtomicReference<List<String>> lines = new AtomicReference<>();
        Thread wrap = new Thread(() -> lines.set(CaptionViewUtils.splitText("iW", paint, maxWidth)));
        wrap.setDaemon(true);
        wrap.start();
        wrap.join(5000);
        assertFalse("wrapping did not finish", wrap.isAlive());
        assertArrayEquals(new String[]{"i", "W"}, lines.get().toArray());
    }

    /**
     * The engine asks for a caption's text as a picture; large text still comes back drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largeCaptionTextIsRendered() {
        ParcelEx request = ParcelEx.obtain();
        request.writeString("");
        request.writeFloat(200f);
        request.writeInt(0);
        request.writeString("Hello");
        request.writeInt(4096);
        Object reply = new FontSystemHandler().onHandleMessage(2, 0, request.marshall());
        request.recycle();

        assertNotNull(reply);
        Bitmap text = (Bitmap) ((Object[]) reply)[0];
        assertFalse(text.isRecycled());
        assertEquals(Bitmap.Config.ARGB_8888, text.getConfig());
    }

    /**
     * A copy of a caption (as the editor makes to copy a caption) keeps its colour and turn, and
     * renders in the same place.
     */
    @Test
    public void copiedCaptionKeepsItsStyle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File frame = frame(context, "caption-copy-frame.png");
        CaptionObject caption = new CaptionObject();
        caption.setParentSize(720, 1280);
        caption.setFrameArray(0, SHOW, TEXT, frame.getPath(), false, new RectF(), false, 1f);
        caption.setText("Hello");
        caption.setTextColor(Color.RED);
        caption.setTimelineRange(1f, 3f, false);
        caption.rotateCaption(30.6f);

        CaptionObject copy = caption.copy();
        copy.apply(false);

        assertEquals(Color.RED, copy.getTextColor());
        CaptionLiteObject subtitle = copy.getList().get(0);
        assertEquals(-31, subtitle.getAngle());
        assertEquals(0.5f, subtitle.getShowRectF().centerX(), 0.01f);
        assertEquals(0.5f, subtitle.getShowRectF().centerY(), 0.01f);
    }

    /**
     * A flower caption with background bubbles, put in a draft (a parcel) and read back, renders
     * as before, bubbles included.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flowerBubblesSurviveAParcel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File frame = frame(context, "caption-flower-frame.png");
        CaptionObject caption = new CaptionObject();
        caption.setParentSize(720, 1280);
        caption.setFrameArray(0, SHOW, TEXT, frame.getPath(), false, new RectF(), false, 1f);
        caption.setText("Hello");
        caption.setFlower(new int[]{Color.RED, Color.YELLOW}, new float[]{0f, 1f}, null, 0, 0, false,
                true, Color.BLUE, Color.WHITE, 3, new float[]{0.1f, 0.2f});

        Parcel parcel = Parcel.obtain();
        caption.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CaptionObject back = CaptionObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        caption.apply(false);
        back.apply(false);

        assertArrayEquals(caption.getList().get(0).getBytes(), back.getList().get(0).getBytes());
    }

    /** A 200x100 frame picture for a caption style. */
    private static File frame(Context context, String name) throws Exception {
        File frame = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(frame)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return frame;
    }
}
