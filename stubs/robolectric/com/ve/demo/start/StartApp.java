package com.ve.demo.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;

/**
 * Stand-in for the Android host that starts the app: it launches the launcher Activity (or start.activity, with
 * start.extras "key=value,…", "key[]=a;b" for a list of strings, "key(media)[]=a;b" for the older SDK's media objects
 * ("key(media)=a" one),
 * "key(int)=1", "key(float)=1.5", "key(boolean)=true", "key(audio)=path" for the music video's song; start.draft "a;b"
 * makes and saves the editor's current draft of those media, start.template "a;b" a made template of those pictures, read as the template tab reads it)
 * under Robolectric, taps the views named in start.taps ("id,id,…"; "id=words" types into a field; "id#N" the N-th
 * shown view of that id; "id@x:y" a point of the view, px from its top left; "swipe:id:left" (right, up, down) a finger
 * across it) in order, and after
 * the start and each tap prints the visible views (id name, class, text, size) and writes target/start-N.png. Only a
 * shown, enabled view is tapped (a line says so when the named one is not). A shown
 * popup's or dialog's views are printed and tapped first; "android:text1" names a platform view (a list row: the tap
 * picks it); a view that takes touches rather than clicks gets a finger down and up ("drag:id;x1;y1;x2;y2" moves
 * a finger on it from x1,y1 to x2,y2, px in the view, in 100 ms or the ";ms" after them); "wait:ms" among the taps lets
 * that time pass; a tap that names no id taps the shown label with those words (a listed item's name: the row that
 * takes it; words of digits too). As on a device, a screen is started with a copy of its intent (the extras
 * parcelled), one that finishes in onCreate is neither started nor resumed, a screen that another covers is paused and
 * stopped, and restarted
 * and resumed when it comes back; a screen that recreates itself is followed by the taps.
 * start.media "path;path" fills the device's media library (MediaLibrary). The app runs on the
 * Device (cameras, microphone, mounted storage), and the permissions it asks for are granted, as a user tapping Allow.
 * start.multitrack=true starts the editor SDK in the editing mode Multi-track, as the demo's settings leave it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        ShadowLog.stream = System.out;
        // the user allows the permissions the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // start.media "path;path": the device's media library holds these files
        if (!System.getProperty("start.media", "").isEmpty()) {
            MediaLibrary.install(Arrays.asList(System.getProperty("start.media").split(";")));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        }
        if (Boolean.getBoolean("start.multitrack")) {
            // the editing mode a user picked earlier in the demo's settings (Multi-track), handed to the editor SDK as
            // the home does when the settings close
            com.pelvovik.api.SdkEntry.getSdkService().initConfiguration(com.pelvovik.api.SdkEntry.getSdkService().getExportConfig(),
                    com.ve.demo.DemoApplication.uiConfig(RuntimeEnvironment.getApplication(), true));
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            ResolveInfo info = pm.queryIntentActivities(intent, 0).get(0);
            name = info.activityInfo.name;
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        if (name.startsWith("com.rd.")) {
            // the older SDK's caller: sets the SDK up with the app's key and gives its editor an EditConfig
            // (start.editconfig "field=value,…", e.g. quickImport=true,proportionType=1)
            com.rd.xpkuisdk.SdkEntry.initialize(RuntimeEnvironment.getApplication(), System.getProperty("app.key", ""),
                    System.getProperty("app.secret", ""));
            com.rd.xpkuisdk.config.EditConfig config = new com.rd.xpkuisdk.config.EditConfig();
            for (String field : System.getProperty("start.editconfig", "").split(",")) {
                if (field.contains("=")) {
                    java.lang.reflect.Field f = config.getClass().getField(field.substring(0, field.indexOf('=')));
                    String value = field.substring(field.indexOf('=') + 1);
                    f.set(config, f.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : (Object) Integer.parseInt(value));
                }
            }
            com.rd.xpkuisdk.SdkEntry.getInstance().setEditConfig(config);
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                if (key.endsWith("(media)[]")) {
                    // the older SDK's caller hands its screens media objects made from paths
                    ArrayList<com.rd.xpk.editor.modal.MediaObject> media = new ArrayList<>();
                    for (String path : value.split(";")) {
                        media.add(com.rd.xpk.editor.EnhanceVideoEditor.createMediaObject(path));
                    }
                    intent.putParcelableArrayListExtra(key.substring(0, key.length() - 9), media);
                } else if (key.endsWith("(media)")) {
                    // one media object (a video for the vertical crop)
                    intent.putExtra(key.substring(0, key.length() - 7), com.rd.xpk.editor.EnhanceVideoEditor.createMediaObject(value));
                } else if (key.endsWith("[]")) {
                    intent.putStringArrayListExtra(key.substring(0, key.length() - 2), new ArrayList<>(Arrays.asList(value.split(";"))));
                } else if (key.endsWith("(int)")) {
                    intent.putExtra(key.substring(0, key.length() - 5), Integer.parseInt(value));
                } else if (key.endsWith("(float)")) {
                    intent.putExtra(key.substring(0, key.length() - 7), Float.parseFloat(value));
                } else if (key.endsWith("(boolean)")) {
                    intent.putExtra(key.substring(0, key.length() - 9), Boolean.parseBoolean(value));
                } else if (key.endsWith("(audio)")) {
                    // the music video's caller hands it a song of the media library: path, name, length (ms)
                    File song = new File(value);
                    intent.putExtra(key.substring(0, key.length() - 7), new com.pelvovik.demo.musicvideo.mode.Audio(1,
                            song.getName(), "", value, (long) (com.alvaza.VirtualVideo.getMediaInfo(value, null) * 1000),
                            song.length(), song.lastModified() / 1000, "audio/*"));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        String draft = System.getProperty("start.draft", "");
        if (!draft.isEmpty()) {
            // the editor's draft (a scene of each media), current as the editor keeps it while it starts its screens
            com.pelvovik.model.ShortVideoInfoImp info = new com.pelvovik.model.ShortVideoInfoImp();
            ArrayList<com.alvaza.models.Scene> scenes = new ArrayList<>();
            float duration = 0;
            for (String path : draft.split(";")) {
                scenes.add(com.alvaza.VirtualVideo.createScene().addMedia(new com.alvaza.models.MediaObject(path)));
                duration += scenes.get(scenes.size() - 1).getDuration();
            }
            info.setSceneList(scenes);
            // its length, the scenes end to end, as the editor stores its built video's
            info.setDuration(duration);
            com.pelvovik.manager.DraftManager.getInstance().setShortInfo(info);
            com.pelvovik.manager.DraftManager.getInstance().update(info, true);
            System.out.println("== draft " + info.getId());
        }
        String template = System.getProperty("start.template", "");
        if (!template.isEmpty()) {
            // a template made earlier on the device (a page of each picture), written by the product's template writer
            ArrayList<com.pelvovik.model.template.ReplaceMedia> pages = new ArrayList<>();
            for (String path : template.split(";")) {
                com.pelvovik.model.template.ReplaceMedia page = new com.pelvovik.model.template.ReplaceMedia(
                        com.pelvovik.model.template.ReplaceType.TypeScene);
                page.setMediaObject(new com.alvaza.models.MediaObject(path));
                page.setLockingType(com.pelvovik.model.template.LockingType.LockingNone);
                page.setDuration(3000);
                page.setTimeLineStart(pages.size() * 3000);
                pages.add(page);
            }
            com.pelvovik.model.template.TemplateInfo info = new com.pelvovik.model.template.TemplateInfo();
            info.getBase().mName = "template";
            info.setReplaceList(pages);
            info.writeInfo();
            // its cover (the template maker's is a frame of its video): a plain grey placeholder picture
            Bitmap cover = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
            cover.eraseColor(android.graphics.Color.GRAY);
            File coverFile = new File(info.getPath(), com.pelvovik.model.template.TemplateInfo.COVER);
            try (FileOutputStream out = new FileOutputStream(coverFile)) {
                cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // read as the template tab's tap reads it, for the book editor started on it (the tab opens it behind the key check)
            boolean[] read = {false};
            com.pelvovik.manager.TemplateManager.getInstance().setLocalPath(info.getPath(), result -> read[0] = true);
            while (!read[0]) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
        ActivityController<? extends Activity> controller = launch(intent);
        Activity activity = controller.get();
        show(activity, 0);
        int n = 0;
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        boolean finished = false;
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            if (tap.startsWith("wait:")) {
                // the user waits: time passes for the app and the device
                System.out.println("== " + tap + " ms");
                long end = System.currentTimeMillis() + Long.parseLong(tap.substring(5));
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                }
            } else if (tap.startsWith("drag:")) {
                // "drag:id;x1;y1;x2;y2[;ms]": a finger put down on the shown view at x1,y1 (px in it), moved to x2,y2 over
                // ms (100 if not given) and lifted
                String[] d = tap.substring(5).split(";");
                View view = find(activity, d[0], 1, tap);
                if (view != null) {
                    drag(view, Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]), Float.parseFloat(d[4]),
                            d.length > 5 ? Long.parseLong(d[5]) : 100);
                }
            } else if (tap.startsWith("swipe:")) {
                // "swipe:id:left" (right, up, down): a finger drawn across the shown view that way
                String[] swipe = tap.split(":");
                View view = find(activity, swipe[1], 1, tap);
                if (view != null) {
                    swipe(view, swipe[2]);
                }
            } else {
                // "id=words" types the words into that field instead of tapping it
                String typed = tap.contains("=") ? tap.substring(tap.indexOf('=') + 1) : null;
                tap = typed == null ? tap : tap.substring(0, tap.indexOf('='));
                // "id@x:y" touches that point of the view (px from its top left corner), as on items it draws itself
                float[] point = null;
                if (typed == null && tap.matches(".+@\\d+:\\d+")) {
                    String[] xy = tap.substring(tap.lastIndexOf('@') + 1).split(":");
                    point = new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
                    tap = tap.substring(0, tap.lastIndexOf('@'));
                }
                // "id#N": the N-th shown view of that id (or label of those words), counted from 1
                int nth = 1;
                if (tap.matches(".+#\\d+")) {
                    nth = Integer.parseInt(tap.substring(tap.lastIndexOf('#') + 1));
                    tap = tap.substring(0, tap.lastIndexOf('#'));
                }
                View view = find(activity, tap, nth, "tap " + tap + (nth > 1 ? " #" + nth : "")
                        + (point == null ? "" : " at " + (int) point[0] + "," + (int) point[1]));
                if (view != null && typed != null) {
                    ((TextView) view).setText(typed);
                    // a field whose keyboard names an action (search) gets that key after the words
                    int action = ((TextView) view).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
                    if (action > android.view.inputmethod.EditorInfo.IME_ACTION_NONE) {
                        ((TextView) view).onEditorAction(action);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    view = null;
                }
                // a label in a list's row: the tap goes to the row that takes it (a point, to the view named)
                for (View row = point == null ? view : null; row != null && !row.hasOnClickListeners(); row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                    if (row.getParent() instanceof AdapterView || (row.getParent() instanceof View && ((View) row.getParent()).hasOnClickListeners())) {
                        view = row.getParent() instanceof AdapterView ? row : (View) row.getParent();
                        break;
                    }
                }
                // as on a device, a disabled view (or list) takes no tap
                if (view != null && point == null && (!view.isEnabled() || view.getParent() instanceof AdapterView && !((View) view.getParent()).isEnabled())) {
                    System.out.println("== " + tap + ": not enabled, not tapped");
                    view = null;
                }
                if (view != null && point != null) {
                    // a finger down for 50 ms, then the time a view takes to tell a tap from a double tap
                    long now = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(touch(view, now, now, MotionEvent.ACTION_DOWN, point[0], point[1]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    view.dispatchTouchEvent(touch(view, now, now + 50, MotionEvent.ACTION_UP, point[0], point[1]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 50));
                } else if (view != null && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    shadowOf(Looper.getMainLooper()).idle();
                } else if (view != null) {
                    if (!view.performClick() && !(view instanceof android.widget.Checkable)) {
                        // a view that takes touches rather than clicks (a check box's click has ticked it): a finger down and up on it
                        long now = SystemClock.uptimeMillis();
                        view.dispatchTouchEvent(touch(view, now, now, MotionEvent.ACTION_DOWN, 1, 1));
                        view.dispatchTouchEvent(touch(view, now, now, MotionEvent.ACTION_UP, 1, 1));
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // work the tap started in the background (a list's query) has its time to come back
            for (int i = 0; i < 10; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // a screen that recreated itself (a change of language) is the new one
            activity = controller.get();
            grantAsked(activity);
            Intent next = nextStarted(activity);
            // a screen started may start another as it opens; the one it covers is paused, and stopped once covered
            while (next != null) {
                System.out.println("== started " + next.getComponent().getClassName());
                controller.pause();
                ActivityController<? extends Activity> started = launch(next);
                if (started.get().isFinishing()) {
                    show(started.get(), ++n);
                    // one that finished in onCreate was never resumed: it is only destroyed
                    (started.get().isResumed() ? started.pause().stop() : started).destroy();
                    System.out.println("== it finished at once: back to " + activity.getClass().getName());
                    controller.resume();
                    shadowOf(Looper.getMainLooper()).idle();
                    next = null;
                } else {
                    controller.stop();
                    stack.push(controller);
                    controller = started;
                    activity = started.get();
                    next = nextStarted(activity);
                }
            }
            // the host hands each finished screen's result to the one that started it, which comes back to the front
            // (restarted, resumed) as the finished one goes
            while (activity.isFinishing() && !stack.isEmpty()) {
                ActivityController<? extends Activity> previous = stack.pop();
                controller.pause();
                previous.restart();
                shadowOf(previous.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                previous.resume();
                controller.stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== finished: back to " + previous.get().getClass().getName());
                controller = previous;
                activity = previous.get();
            }
            if (activity.isFinishing() && stack.isEmpty() && !finished) {
                // the first screen finished: its result, as its caller would get it
                finished = true;
                Intent result = shadowOf(activity).getResultIntent();
                System.out.println("== finished with result " + shadowOf(activity).getResultCode()
                        + (result == null || result.getExtras() == null ? "" : " " + result.getExtras()));
            }
            show(activity, ++n);
        }
    }

    /**
     * The N-th (from 1) shown view that the name stands for: an id, "android:name" for a view of the platform's
     * layouts (a list row: android:text1), else the words of a label (a listed item's name; words of digits too). A
     * popup or dialog shown over the screen takes the taps first. Prints the action, and why no view takes it.
     */
    private static View find(Activity activity, String name, int nth, String action) {
        int id = TextUtils.isDigitsOnly(name) ? 0 : name.startsWith("android:")
                ? activity.getResources().getIdentifier(name.replace(":", ":id/"), null, null)
                : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        ArrayList<View> views = new ArrayList<>();
        View over = over();
        if (over != null) {
            collect(over, id, name, views);
        }
        if (views.isEmpty()) {
            collect(activity.getWindow().getDecorView(), id, name, views);
        }
        int all = views.size();
        views.removeIf(view -> !view.isShown());
        System.out.println("== " + action + (all == 0 ? ": no such view" : views.isEmpty() ? ": not shown, not tapped"
                : views.size() < nth ? ": only " + views.size() + " shown" : ""));
        return views.size() < nth ? null : views.get(nth - 1);
    }

    private static void collect(View view, int id, String text, ArrayList<View> views) {
        if (id != 0 ? view.getId() == id : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, views);
            }
        }
    }

    /**
     * A finger drawn across the view, from near one edge to near the other, in 10 moves over 100 ms; then the view
     * settles (a pager turns its page).
     */
    private static void swipe(View view, String way) {
        float w = view.getWidth(), h = view.getHeight();
        float x0 = way.equals("left") ? w * 0.8f : way.equals("right") ? w * 0.2f : w / 2;
        float y0 = way.equals("up") ? h * 0.8f : way.equals("down") ? h * 0.2f : h / 2;
        float dx = way.equals("left") ? -w * 0.6f : way.equals("right") ? w * 0.6f : 0;
        float dy = way.equals("up") ? -h * 0.6f : way.equals("down") ? h * 0.6f : 0;
        drag(view, x0, y0, x0 + dx, y0 + dy, 100);
    }

    /**
     * A finger put down on the view at x0,y0, moved in ten steps over ms to x1,y1 and lifted, the time passing for the
     * app (its main looper's clock, the engine's play clock) while the finger is down; the app then has 1 s.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1, long ms) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(view, down, down, MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
            view.dispatchTouchEvent(touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        view.dispatchTouchEvent(touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A touch at the view's own x,y whose raw position is its place on the screen, as a device's finger gives.
     */
    private static MotionEvent touch(View view, long down, long time, int action, float x, float y) {
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        MotionEvent event = MotionEvent.obtain(down, time, action, x + screen[0], y + screen[1], 0);
        event.offsetLocation(-screen[0], -screen[1]);
        return event;
    }

    /**
     * Starts the screen as the system does: with a copy of the intent (its extras parcelled, not the caller's objects);
     * a screen that finishes in onCreate is neither started nor resumed.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(cls.getClassLoader());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        grantAsked(controller.get());
        return controller;
    }

    /**
     * The next screen the activity started; the system's permission request, answered by grantAsked, and an intent for
     * no screen of the app are passed by.
     */
    private static Intent nextStarted(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                System.out.println("== started " + next);
            }
        }
        return next;
    }

    private static ShadowActivity.PermissionsRequest sGranted;

    /**
     * The permissions the screen asked for are granted, and the screen is told.
     */
    private static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == sGranted) {
            return;
        }
        sGranted = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("== granted " + Arrays.toString(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The popup or dialog open over the screen, if any.
     */
    private static View over() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static android.widget.Toast shownToast;

    private static void show(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != shownToast) {
            // a toast the screen showed since
            shownToast = org.robolectric.shadows.ShadowToast.getLatestToast();
            System.out.println("== toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        }
        System.out.println("== screen " + n + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");
        View over = over();
        if (over != null) {
            System.out.println("== over it:");
            print(over, "");
        }
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== png " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
