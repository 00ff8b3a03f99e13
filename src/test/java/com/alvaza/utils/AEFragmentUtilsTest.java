/*
 * Tests AEFragmentUtils.loadSync on small template JSON built in memory. It checks the reported
 * size and duration, each picture layer's show times, which layers are editable under the rdVer
 * format field, stretching to a minimum duration, extension of layers by a longer custom text, and
 * refusal of input that is no template. Durations follow from the frame rate: op 100 at 25 frames
 * a second is 4 s, and a layer from ip 0 to op 50 shows from 0 to 2 s.
 */
package com.alvaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AEFragmentUtilsTest {

    /**
     * A 4 s template of 720x1280: a picture layer shown for its first half and a background for all of it.
     */
    private static InputStream template(int rdVer) {
        // rdVer is spliced into the JSON so one template serves both formats. ReplaceablePhoto
        // shows for frames 0 to 50 and Backdrop for the whole 0 to 100.
        String json = "{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":100,\"rdVer\":" + rdVer + ","
                + "\"assets\":[{\"id\":\"img_0\",\"w\":720,\"h\":1280,\"p\":\"img_0.png\",\"u\":\"images/\"},"
                + "{\"id\":\"img_1\",\"w\":360,\"h\":640,\"p\":\"img_1.png\",\"u\":\"images/\"}],"
                + "\"layers\":[{\"ty\":2,\"nm\":\"ReplaceablePhoto\",\"refId\":\"img_0\",\"ip\":0,\"op\":50},"
                + "{\"ty\":2,\"nm\":\"Backdrop\",\"refId\":\"img_1\",\"ip\":0,\"op\":100}]}";
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Indexes layers by name. A duplicate name keeps only the last layer, which is why the
     * custom-text test walks the layer list instead.
     */
    private static Map<String, AEFragmentInfo.LayerInfo> byName(AEFragmentInfo info) {
        Map<String, AEFragmentInfo.LayerInfo> layers = new HashMap<>();
        for (AEFragmentInfo.LayerInfo layer : info.getLayers()) {
            layers.put(layer.getName(), layer);
        }
        return layers;
    }

    /**
     * Loading a template gives its size, length and picture layers with the times they show.
     */
    @Test
    public void loadsATemplate() throws Exception {
        // The single-argument overload, with no custom texts and no minimum time.
        AEFragmentInfo info = AEFragmentUtils.loadSync(template(2));
        assertEquals(720, info.getWidth());
        assertEquals(1280, info.getHeight());
        assertEquals(4f, info.getDuration(), 1e-4f);
        Map<String, AEFragmentInfo.LayerInfo> layers = byName(info);
        assertEquals(2, layers.size());
        // One timeline entry, 0 to 2 s, since the layer shows once from ip 0 to op 50.
        List<AEFragmentInfo.TimeLine> shown = layers.get("ReplaceablePhoto").getTimeLine();
        assertEquals(1, shown.size());
        assertEquals(0f, shown.get(0).getStartTime(), 1e-4f);
        assertEquals(2f, shown.get(0).getEndTime(), 1e-4f);
    }

    /**
     * From format 2 only "replaceable"/"fromPic" layers take media; before it every layer but a background.
     */
    @Test
    public void editableLayersFollowTheTemplateFormat() throws Exception {
        Map<String, AEFragmentInfo.LayerInfo> v2 = byName(AEFragmentUtils.loadSync(template(2)));
        // With rdVer 2 the layer named ReplaceablePhoto takes media and Backdrop does not; with
        // rdVer 1 both are editable.
        assertEquals(AEFragmentInfo.LayerType.EDIT, v2.get("ReplaceablePhoto").getLayerType());
        assertEquals(AEFragmentInfo.LayerType.NONE_EDIT, v2.get("Backdrop").getLayerType());

        Map<String, AEFragmentInfo.LayerInfo> v1 = byName(AEFragmentUtils.loadSync(template(1)));
        assertEquals(AEFragmentInfo.LayerType.EDIT, v1.get("ReplaceablePhoto").getLayerType());
        assertEquals(AEFragmentInfo.LayerType.EDIT, v1.get("Backdrop").getLayerType());
    }

    /**
     * A minimum time stretches the template; its layers keep their own times.
     */
    @Test
    public void minimumTimeStretchesTheTemplate() throws Exception {
        // The minimum of 8 s exceeds the template's 4 s, so the duration becomes 8 s while
        // ReplaceablePhoto still ends at 2 s.
        AEFragmentInfo info = AEFragmentUtils.loadSync(template(2), null, 8f);
        assertEquals(8f, info.getDuration(), 1e-4f);
        AEFragmentInfo.TimeLine shown = byName(info).get("ReplaceablePhoto").getTimeLine().get(0);
        assertEquals(2f, shown.getEndTime(), 1e-4f);
    }

    /**
     * A custom text that lasts longer keeps every layer of its name shown to its new end.
     */
    @Test
    public void aLongerCustomTextKeepsEveryLayerOfItsNameShown() throws Exception {
        String json = "{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":100,\"rdVer\":2,"
                + "\"assets\":[{\"id\":\"img_0\",\"w\":720,\"h\":1280,\"p\":\"img_0.png\",\"u\":\"images/\"},"
                + "{\"id\":\"img_1\",\"w\":720,\"h\":1280,\"p\":\"img_1.png\",\"u\":\"images/\"}],"
                + "\"layers\":[{\"ty\":2,\"nm\":\"ReplaceableText\",\"refId\":\"img_0\",\"ip\":0,\"op\":50},"
                + "{\"ty\":2,\"nm\":\"ReplaceableText\",\"refId\":\"img_1\",\"ip\":0,\"op\":50}]}";
        // Both layers share the name ReplaceableText and originally end at op 50, which is 2 s. A
        // custom text of 3 s for that name must move both ends to 3 s.
        AEFragmentInfo info = AEFragmentUtils.loadSync(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
                Collections.singletonList(new AECustomTextInfo("Hello", 3f)), 0);
        List<AEFragmentInfo.LayerInfo> layers = info.getLayers();
        assertEquals(2, layers.size());
        for (AEFragmentInfo.LayerInfo layer : layers) {
            assertEquals(3f, layer.getTimeLine().get(0).getEndTime(), 1e-3f);
        }
    }

    /**
     * Whatever is not a template is refused.
     */
    @Test
    public void refusesWhatIsNoTemplate() {
        // JSON with layers but no size, frame rate or assets is refused with
        // InvalidArgumentException.
        assertThrows(InvalidArgumentException.class, () -> AEFragmentUtils.loadSync(
                new ByteArrayInputStream("{\"layers\":[]}".getBytes(StandardCharsets.UTF_8))));
        // The cast selects the InputStream overload for a null argument, and null input is refused
        // the same way.
        assertThrows(InvalidArgumentException.class, () -> AEFragmentUtils.loadSync((InputStream) null));
    }
}
