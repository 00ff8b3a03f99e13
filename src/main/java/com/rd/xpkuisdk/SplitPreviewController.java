/*
 * Cuts one video clip into pieces at points the user picks while it plays. startSplit must come
 * first: it takes the VideoObject, clears the points and builds the controls once into the preview
 * layout, which stay disabled until setPrepared(true). The owner feeds the playback position
 * through setProgress, and user drags on the seek bar go back out through the callback. split adds
 * the current position as a sorted point and asks the callback to reload the player with the
 * pieces so far. buildPieces maps the points from displayed time to clip time, and the confirm
 * button hands its result to onSplitFinished after leaving split mode.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.PriviewLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The split mode of the editor: over one video it shows a seek bar and the buttons to split at
 * the current point, to keep the pieces and to cancel. Each split reloads the player with the
 * pieces so far; keeping hands the pieces to the callback.
 */
public class SplitPreviewController {
    /**
     * Implemented by the screen that owns the player; every playback action of this controller
     * goes through it.
     */
    public interface Callback {
        void onPauseSeek(int position);

        void onSplitFinished(ArrayList<VideoObject> videoObjects);

        void onStopSeek(int position);

        void onSplitCanceled();

        void onReloadMedia(ArrayList<VideoObject> medias, int position);

        void onSeek(int position);

        void onPauseRequested();

        void onTogglePlay();
    }

    private final Activity activity;
    private final PriviewLayout previewLayout;
    private final Callback callback;
    private LinearLayout controls;
    private SeekBar seekBar;
    private boolean splitting;
    /**
     * Gates split() and the controls' enabled state; startSplit resets it to false.
     */
    private boolean prepared;
    private VideoObject source;
    /** The split points, in ms of the clip's displayed time. */
    private final ArrayList<Integer> splitPoints = new ArrayList<Integer>();
    /**
     * Last known playback position in ms of displayed time, fed by setProgress and by user drags;
     * split cuts here.
     */
    private int position;

    public SplitPreviewController(Activity activity, PriviewLayout previewLayout, Callback callback) {
        this.activity = activity;
        this.previewLayout = previewLayout;
        this.callback = callback;
    }

    public boolean isSplitting() {
        return splitting;
    }

    /**
     * Enables or disables every child of the controls row: the seek bar and the three buttons.
     */
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
        if (controls != null) {
            for (int i = 0; i < controls.getChildCount(); i++) {
                controls.getChildAt(i).setEnabled(prepared);
            }
        }
    }

    /** Enters split mode over videoOb's video. */
    public void startSplit(VideoOb videoOb) {
        // Media that is not a VideoObject leaves the whole state untouched.
        if (!(videoOb.media instanceof VideoObject)) {
            return;
        }
        source = (VideoObject) videoOb.media;
        splitPoints.clear();
        position = 0;
        splitting = true;
        buildControls();
        // The bar's range is the source's duration, so its progress is the same ms value that
        // split checks against getDuration.
        seekBar.setMax(source.getDuration());
        seekBar.setProgress(0);
        controls.setVisibility(View.VISIBLE);
        // The controls start disabled until the owner reports the player ready.
        setPrepared(false);
    }

    public void setProgress(int position) {
        this.position = position;
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
    }

    public void onPlaybackCompleted() {
        // At the end of playback the stored position and the bar both go back to 0.
        setProgress(0);
    }

    /** Leaves split mode without keeping the pieces; false when it wasn't in it. */
    public boolean exitSplit() {
        if (!splitting) {
            return false;
        }
        splitting = false;
        // Only the points are dropped; source stays set.
        splitPoints.clear();
        if (controls != null) {
            controls.setVisibility(View.GONE);
        }
        return true;
    }

    private void buildControls() {
        // Built once; later startSplit calls reuse the same views and listeners.
        if (controls != null) {
            return;
        }
        controls = new LinearLayout(activity);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setBackgroundColor(Color.argb(160, 0, 0, 0));
        seekBar = new SeekBar(activity);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags move position and seek the player; progress set from setProgress
                // does not call back, so the player isn't sought in a loop.
                if (fromUser) {
                    position = progress;
                    callback.onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Touching the bar asks the owner to pause, passing -1 as the position.
                callback.onPauseSeek(-1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                callback.onStopSeek(bar.getProgress());
            }
        });
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        controls.addView(button("分割", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                split();
            }
        }));
        controls.addView(button("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pieces are built before exitSplit clears the points; in the other order the
                // callback would get only the whole source.
                ArrayList<VideoObject> pieces = buildPieces();
                exitSplit();
                callback.onSplitFinished(pieces);
            }
        }));
        controls.addView(button("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only calls the owner; this code does not leave split mode here.
                callback.onSplitCanceled();
            }
        }));
        previewLayout.addView(controls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Splits at the current position, unless within 500 ms of an end or of another split. */
    private void split() {
        if (!prepared || source == null) {
            return;
        }
        // The position is read once so the checks and the reload use the same value.
        int at = position;
        // Example: for a 10000 ms clip, points from 500 to 9500 pass, while 400 or 9600 are
        // refused.
        if (at < 500 || at > source.getDuration() - 500) {
            return;
        }
        for (int p : splitPoints) {
            // With 3000 already kept, 3400 is refused (gap 400) but 3500 passes (gap 500 is not
            // below 500).
            if (Math.abs(p - at) < 500) {
                return;
            }
        }
        splitPoints.add(at);
        // Kept sorted so buildPieces walks the pieces from start to end whatever order the cuts
        // were made in.
        Collections.sort(splitPoints);
        callback.onPauseRequested();
        // The player is paused first, then reloaded with the new pieces at the cut point.
        callback.onReloadMedia(buildPieces(), at);
    }

    /** The source cut at the split points; the source itself when there are none. */
    private ArrayList<VideoObject> buildPieces() {
        ArrayList<VideoObject> pieces = new ArrayList<VideoObject>();
        if (source == null) {
            return pieces;
        }
        if (splitPoints.isEmpty()) {
            pieces.add(source);
            return pieces;
        }
        // A speed of 0 or less counts as 1, so the mapping from displayed time to clip time stays
        // defined.
        float speed = source.getSpeed() > 0 ? source.getSpeed() : 1f;
        int clipStart = source.getClipStart();
        int clipEnd = source.getClipEnd();
        int from = 0;
        // A -1 marker after the last point stands for the final piece, which runs to clipEnd.
        ArrayList<Integer> bounds = new ArrayList<Integer>(splitPoints);
        bounds.add(-1);
        for (int to : bounds) {
            // Each piece starts from source.copy() and then gets its own clip range.
            VideoObject piece = (VideoObject) source.copy();
            int start = clipStart + (int) (from * speed);
            // Displayed time t maps to clipStart + t * speed, truncated; example: clipStart 1000,
            // speed 2 and points 2000 and 4000 give 1000-5000, 5000-9000 and 9000-clipEnd.
            int end = to < 0 ? clipEnd : clipStart + (int) (to * speed);
            piece.setClipRange(start, end);
            pieces.add(piece);
            // Each piece begins where the last one ended, so together they cover clipStart to
            // clipEnd with no gap.
            from = to;
        }
        return pieces;
    }
}
