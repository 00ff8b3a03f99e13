/*
 * Lays out adapter-supplied items in one scrollable row, with add tiles in the gaps between them
 * and after the last one, and lets a long press drag an item to a new place. Children keep a fixed
 * order of item wrappers first and add tiles after them, and indexMap runs alongside the child
 * list. Touches flow from onTouchEvent into onDragMove, which either scrolls the row or, once an
 * item is lifted, slides the other items aside. On release, endDrag reorders the views and the
 * items list and reports the new order to AddListener. scrollRunnable ticks on the handler every
 * 25 ms to auto-scroll near the edges, run flings and ease back overscroll, and then calls
 * onLayout again.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.rd.lib.utils.DisplayUtil;
import com.rd.xpkuisdk.ResourceIds;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The first itemCount children are ItemWrapper views in adapter order and any later children are
 * AddTile views, so an add tile's child index minus itemCount is its gap number; hit-testing,
 * selection and layout all rely on this order.
 */
@SuppressLint("WrongCall")
public class DraggableAddGridView extends ViewGroup {
    // When set, the last add tile (kind 2) is not created
    private boolean hasTrailing;
    private AddListener addListener;
    private ArrayList<AddItem> items;
    /**
     * onLayout rebuilds the children only when lastItemCount differs from itemCount, so setting
     * lastItemCount to 0 forces a rebuild; with an item count of 0 the two counts match and
     * nothing is built.
     */
    private int lastItemCount;
    private int itemCount;
    /**
     * Wraps one inflated add-tile layout; onLayout picks the kind: 0 for a gap tile between two
     * items, whose selection image and badge can change, 1 for the tile after the last item and 2
     * for the trailing tile after that.
     */
    public final class AddTile extends ViewGroup implements View.OnClickListener {
        public AddTile(Context context, View content, int kind) {
            super(context);
            this.kind = kind;
            this.content = content;
            // Kind 1 shows only the icon and takes taps itself through onClick, which reports its
            // kind to addListener.
            if (kind == 1) {
                this.content.findViewById(ResourceIds.IdRes.addTileIcon).setVisibility(View.VISIBLE);
                this.content.findViewById(ResourceIds.IdRes.addTileSelection).setVisibility(View.GONE);
                this.content.findViewById(ResourceIds.IdRes.addTileBadge).setVisibility(View.GONE);
                this.content.setOnClickListener(this);
            } else if (kind == 2) {
                // Kind 2 replaces the icon's background with the trailing drawable and also shows
                // the trailing view; like kind 1, it handles its own taps.
                ImageView addTileBg =(ImageView) this.content.findViewById(ResourceIds.IdRes.addTileIcon);
                this.content.findViewById(ResourceIds.IdRes.addTileSelection).setVisibility(View.GONE);
                this.content.findViewById(ResourceIds.IdRes.addTileBadge).setVisibility(View.GONE);
                this.content.findViewById(ResourceIds.IdRes.addTileTrailing).setVisibility(View.VISIBLE);
                addTileBg.setBackgroundResource(ResourceIds.DrawableIds.addTileTrailingIcon);
                addTileBg.setVisibility(View.VISIBLE);
                this.content.setOnClickListener(this);
            }
            // The content is the tile's only child and is placed by onLayout below, using the
            // grid's padding and sizes.
            addView(this.content);
        }

        private View content;
        public View getContent() {
            return content;
        }
        private int kind;
        private boolean selected;
        /**
         * Only gap tiles track selection; kinds 1 and 2 ignore the call, and their content keeps
         * the selection image hidden.
         */
        public void setSelected(boolean value) {
            if (kind == 1 || kind == 2) return;
            selected = value;
            ImageView addTileSelected = (ImageView) this.content.findViewById(ResourceIds.IdRes.addTileSelection);
            if (selected) {
                addTileSelected.setBackgroundResource(ResourceIds.DrawableIds.addTileSelected);
            } else {
                addTileSelected.setBackgroundResource(ResourceIds.DrawableIds.addTileUnselected);
            }
            invalidate();
        }

        /**
         * Each listed type picks its matching badge drawable; any other value leaves the current
         * badge as it is.
         */
        public void setBadgeIcon(int type) {
            ImageView addTileBadge = (ImageView) this.content.findViewById(ResourceIds.IdRes.addTileBadge);

            if (type == 0) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge0);
            } else if (type == 9) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge9);
            } else if (type == 8) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge8);
            } else if (type == 3) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge3);
            } else if (type == 2) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge2);
            } else if (type == 5) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge5);
            } else if (type == 6) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge6);
            } else if (type == 7) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge7);
            } else if (type == 4) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge4);
            } else if (type == 10) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge10);
            } else if (type == 1) {
                addTileBadge.setBackgroundResource(ResourceIds.DrawableIds.transitionBadge1);
            }
            invalidate();
        }

        /**
         * Returning false lets a touch fall through to the grid, which does its own hit-testing;
         * only content that has a click listener, as on kinds 1 and 2, consumes taps first.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {

                default:
                    break;
            }
            return false;
        }

        /**
         * Kinds 1 and 2 place the content at the padding offset with its right edge at itemWidth,
         * so the content is paddingX narrower than itemWidth.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (kind == 1) {
                content.layout(paddingX, paddingY, itemWidth, itemHeight + paddingY);
            } else if (kind == 2) {
                content.layout(0 + paddingX, 0 + paddingY, 0 + itemWidth, 0 + itemHeight + paddingY);
            } else {
                // Gap tiles start half a spacing left of the gap between neighbours; their
                // content, the slot's width, lies in that gap.
                content.layout(paddingX + spacing / 2, paddingY, paddingX + spacing / 2 + addSlotWidth, itemHeight + paddingY);
            }
        }

        /**
         * Fires only for kinds 1 and 2, because only they register this as their content's click
         * listener; addListener must be set before such a tap.
         */
        public void onClick(View v) {
            addListener.onKindClick(kind);
        }
    }

    /**
     * Holds one adapter view; the grid lays the wrapper out itemWidth plus spacing wide, and this
     * class insets the content by the padding.
     */
    private final class ItemWrapper extends ViewGroup {
        private View content;

        public ItemWrapper(Context context, View content) {
            super(context);
            this.content = content;
            this.addView(content);
        }

        public View getContent() {
            return content;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            content.layout(paddingX, paddingY, itemWidth + paddingX, itemHeight + paddingY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {

                default:
                    break;
            }
            return false;
        }
    }
    /**
     * onKindClick reports taps on kind 1 and 2 tiles, onOrderChanged reports the reordered items
     * and the moved item's new index after a drop, and onClick reports the gap number of a tapped
     * gap tile.
     */
    public interface AddListener {
        void onKindClick(int kind);
        void onOrderChanged(ArrayList<AddItem> items, int newbottn);
        void onClick(int position);
    }

    // Slot each item is currently animated to while dragging, -1 if unchanged
    protected ArrayList<Integer> indexMap;

    /**
     * 0, the initial value, lays the items out in one horizontal row; 1 selects the wrapping grid
     * branches, which scroll vertically.
     */
    private int orientation = 0;

    /**
     * scrollRunnable copies a non-zero value into scrollOffset once no other scrolling is in
     * progress, and then clears it.
     */
    private int pendingScroll = 0;

    /**
     * Each tick takes one scroll step for a drag or a fling, posts itself again while anything is
     * still moving, and finally lays the children out at the new offset.
     */
    protected Runnable scrollRunnable = new Runnable() {
        public void run() {
            if (pressedIndex != -1) {
                int scrollPart;
                int touchPos;
                // During a drag, a touch within a third of cellSize of either edge scrolls 20 px
                // per tick toward that edge, as long as the offset is still inside the 0 to
                // getMaxScroll range.
                if (orientation == 1) {
                    touchPos = touchY;
                    scrollPart = cellSize / 3;
                    int max = getBottom() - getTop() - cellSize / 3;

                    if (touchPos < scrollPart && scrollOffset > 0)
                        scrollOffset -= 20;
                    else if (touchPos > max && scrollOffset < getMaxScroll())
                        scrollOffset += 20;
                } else {
                    touchPos = touchX;
                    scrollPart = cellSize / 3;
                    int max = getRight() - getLeft() - cellSize / 3;

                    if (touchPos < scrollPart && scrollOffset > 0)
                        scrollOffset -= 20;
                    else if (touchPos > max && scrollOffset < getMaxScroll()) {
                        scrollOffset += 20;
                    }
                }
            } else if (scrollVelocity != 0 && !isTouching) {
                // A fling halves its velocity each tick: starting at 16 and with a non-negative
                // offset, the row moves 16, 8, 4, 2 and 1 px, the int offset drops the fractional
                // steps after that, and the velocity is zeroed once it falls to 0.125.
                scrollOffset += scrollVelocity;
                scrollVelocity *= 0.5;
                if (Math.abs(scrollVelocity) < 0.25)
                    scrollVelocity = 0;
            }

            // Keeps ticking while easing back from overscroll, while dragging or while a fling
            // lasts. pendingScroll is applied only once the offset has settled.
            if (clampScroll() || pressedIndex != -1 || (scrollVelocity != 0 && !isTouching)) {
                handler.postDelayed(this, 25);
            } else if (pendingScroll != 0) {
                scrollOffset = pendingScroll;
                pendingScroll = 0;
                handler.postDelayed(this, 25);
                return;
            }

            // Calling onLayout directly moves the children to the new offset without a measure
            // pass.
            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }
    };

    protected DraggableGridView.DragAdapter adapter;
    private DataObserver dataObserver;

    /**
     * Both callbacks zero lastItemCount so that the next layout rebuilds the children; only
     * onChanged reads the count from the adapter again.
     */
    final class DataObserver extends DataSetObserver {
        public void onChanged() {
            lastItemCount = 0;
            itemCount = adapter.getPageCount();
            requestLayout();
        }

        public void onInvalidated() {
            lastItemCount = 0;
            requestLayout();
        }
    }

    /**
     * Static, so every instance shares it; it times the lift fade and the slide of displaced
     * items.
     */
    public static int animDuration = 150;

    protected Handler handler;

    /**
     * pressedIndex is the child being dragged (-1 when none), touchX and touchY are the last
     * position onDragMove handled, targetIndex is the slot the drag would drop into, and downX and
     * downY are where the current touch began.
     */
    protected int pressedIndex;
    protected int touchX;
    protected int touchY;
    protected int targetIndex;
    private int downX;
    private int downY;
    private boolean tapEnabled;
    private boolean isDragMode;
    private boolean isTouching;

    private boolean hasMoved;

    /**
     * Distance from the finger to the dragged item's left and top edges, set when the item is
     * lifted so that it keeps this grip while following the touch.
     */
    private int offsetX;
    private int offsetY;
    /**
     * The scroll ticker is first posted half a second ahead; outside edit mode the context must be
     * an Activity, because the display metrics are read through its window manager.
     */
    public DraggableAddGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        handler.removeCallbacks(scrollRunnable);
        handler.postAtTime(scrollRunnable, SystemClock.uptimeMillis() + 500);
        setChildrenDrawingOrderEnabled(true);
        if (!this.isInEditMode()) {

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        } else {
            densityDpi = 160;
        }

        cellSize = DisplayUtil.dpToPixel(90.0F);
        spacing = DisplayUtil.dpToPixel(5.0F);
        // Gap slots are six spacings wide, for example 60 px for a 10 px spacing; the grid branch
        // of onMeasure later changes spacing but not this width.
        addSlotWidth = spacing * 6;
        paddingX = DisplayUtil.dpToPixel(5.0F);
        paddingY = DisplayUtil.dpToPixel(5.0F);

        indexMap = new ArrayList<Integer>();

        pressedIndex = -1;
        touchX = touchY = -1;
        targetIndex = -1;
        downX = downY = -1;

        tapEnabled = true;
        isDragMode = false;
        isTouching = false;

        hasMoved = false;
    }

    public final void setChangeListener(DraggableGridView.OnDragListener l) {
        changeListener = l;
    }
    int itemWidth;
    int itemHeight;
    private int paddingX;
    private int paddingY;
    /**
     * Takes dimension resource ids, not pixels, and cellSize becomes the larger side; call it
     * before the first layout, because positions, hit tests and scroll limits all use these sizes.
     */
    public final void setItemSize(int wid, int hei) {
        itemWidth = Math.round(getResources().getDimension(wid));
        itemHeight = Math.round(getResources().getDimension(hei));
        cellSize=Math.max(itemWidth,itemHeight);
    }

    private int scrollOffset = 0;

    protected float scrollVelocity = 0;

    protected View.OnClickListener clickListener;

    private int densityDpi;

    private int cellSize;

    private int spacing;
    private int addSlotWidth;

    /**
     * Overrides the View method and only stores the listener in clickListener, without calling the
     * superclass.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Each add gives indexMap a matching -1 entry, meaning the child has no animated slot.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        indexMap.add(Integer.valueOf(-1));
    }

    /**
     * Removes the matching indexMap entry together with the child.
     */
    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        indexMap.remove(index);
    }

    /**
     * Either rebuilds the children or only moves them to their slots; scrollRunnable, onDragMove
     * and endDrag also call it directly to apply a new scroll offset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter != null) {
            if (lastItemCount != itemCount) {
                // In the row all items share one row, so columnCount equals the item count (at
                // least 1) and getItemPoint's column is simply the index.
                if (orientation == 0) {
                    columnCount = Math.max(itemCount, 1);
                }

                // The add tiles follow the items and are made again below, so the old ones go,
                // with the items past the new count; the items left keep their places.
                for (int i = getChildCount() - 1; i >= 0 && (i >= itemCount || getChildAt(i) instanceof AddTile); i--) {
                    removeViewInLayout(getChildAt(i));
                    // removeViewInLayout does not pass through the removeViewAt override, so the
                    // indexMap entry is dropped here by hand.
                    indexMap.remove(i);
                }

                for (int i = 0; i < itemCount; i++) {
                    ItemWrapper wrapper = null;
                    if (i < getChildCount())
                        wrapper = (ItemWrapper) getChildAt(i);

                    // The existing wrapper is passed to the adapter as the convert view; when a
                    // wrapper is reused, its own content is kept and the view the adapter returns
                    // is not added.
                    View content = adapter.getView(i, wrapper, this);

                    if (wrapper == null) {
                        wrapper = new ItemWrapper(getContext(), content);
                        addView(wrapper);
                    } else {
                        content = wrapper.getContent();
                    }

                    // The content must already carry layout params; they are overwritten with the
                    // item size before the content is measured exactly.
                    android.view.ViewGroup.LayoutParams params = content.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemHeight;
                    content.setLayoutParams(params);
                    content.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), 0, params.width),
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY), 0, params.height));

                    // The wrapper is measured too, so that a kept one lays its refilled content out again.
                    wrapper.measure(MeasureSpec.makeMeasureSpec(itemWidth + spacing, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(itemHeight + spacing, MeasureSpec.EXACTLY));
                    // The wrapper spans point.x to point.x + itemWidth + spacing and starts
                    // spacing above point.y; because point.y equals spacing in the row, its top
                    // sits at 0.
                    Point point = getItemPoint(i);
                    if (orientation == 0) {
                        wrapper.layout(point.x, point.y - spacing, point.x + itemWidth + spacing, point.y + itemHeight);
                    } else
                        wrapper.layout(point.x, point.y, point.x + itemWidth + spacing, point.y + itemHeight + spacing);
                }

                // Add tiles are built only outside a drag; the loop makes one tile for each gap
                // index from 0 to itemCount and skips the last one when hasTrailing is set.
                if (!isDragMode) {
                    for (int i = 0; i <= itemCount; i++) {
                        if (hasTrailing && i == itemCount) continue;

                        // The old add tiles were removed above, so each lookup lands one past the
                        // last child and finds nothing, and every tile is inflated and created
                        // anew.
                        AddTile wrapper = null;
                        if (i < getChildCount())
                            wrapper = (AddTile) getChildAt(itemCount + i);

                        View content = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutRes.addTile, wrapper);

                        if (wrapper == null) {
                            // For n items, gap indices 0 to n-2 get gap tiles, n-1 gets the kind 1
                            // tile after the last item and n gets the trailing kind 2 tile; with 3
                            // items that is two gap tiles and then kinds 1 and 2.
                            if (i == itemCount - 1) {
                                wrapper = new AddTile(getContext(), content, 1);
                            } else if (i == itemCount) {
                                wrapper = new AddTile(getContext(), content, 2);
                            } else {
                                wrapper = new AddTile(getContext(), content, 0);
                            }

                            addView(wrapper);
                        } else {
                            wrapper.getContent();
                        }

                        // Kind 1 and 2 tiles take the full item size, while gap tiles are
                        // addSlotWidth wide.
                        if (i == itemCount - 1 || i == itemCount) {
                            android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                            content.setLayoutParams(params);
                            content.measure(itemWidth, itemHeight);
                        } else {
                            if (i < items.size())
                                wrapper.setBadgeIcon(items.get(i + 1).transitionType);
                            android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(addSlotWidth, itemHeight);
                            content.setLayoutParams(params);
                            content.measure(addSlotWidth, itemHeight);
                        }

                        Point point = getItemPoint(i);
                        // Kind 1 starts itemWidth + spacing right of the last item's point, which
                        // is just past that item's wrapper.
                        if (i == itemCount - 1) {
                            wrapper.layout(point.x + itemWidth + spacing, point.y - spacing, point.x + itemWidth * 2 + spacing, point.y + itemHeight);
                        } else if (i == itemCount) {
                            // Kind 2 sits exactly itemWidth to the right of kind 1; with itemWidth
                            // 200, addSlotWidth 60, spacing 10, 3 items and scroll 0, kind 1
                            // starts at 730 and kind 2 at 930.
                            wrapper.layout(point.x + itemWidth - addSlotWidth + spacing, point.y - spacing, point.x + itemWidth * 2 - addSlotWidth + spacing,
                                    point.y + itemHeight);
                        } else {
                            // A gap tile starts half a spacing before point.x + itemWidth and is
                            // addSlotWidth + 2 spacings wide.
                            wrapper.layout(point.x + itemWidth - spacing / 2, point.y - spacing, (int) (point.x + itemWidth + addSlotWidth + 1.5 * spacing),
                                    point.y + itemHeight);
                        }
                    }
                }

                // Recording the count ends the rebuild, and the scroll ticker is posted again so
                // that clamping applies to the new children.
                lastItemCount = itemCount;
                handler.postDelayed(scrollRunnable, 25);
            }
            else {
                // This pass puts every item except the dragged one back at its slot, which is how
                // scrolling moves the items; any exception raised here is swallowed.
                try {
                    for (int i = 0; i < itemCount; i++) {
                        if (i != pressedIndex) {
                            Point point = getItemPoint(i);
                            View child = getChildAt(i);

                            if (orientation == 0) {
                                child.layout(point.x, point.y - spacing, point.x + itemWidth + spacing, point.y + itemHeight);
                            } else {
                                child.layout(point.x, point.y, point.x + itemWidth + spacing, point.y + itemHeight + spacing);
                            }
                        }
                    }

                    // Child index minus itemCount gives each add tile's gap index, so the tiles
                    // land where the rebuild placed them.
                    if (!isDragMode) {
                        for (int i = itemCount; i < getChildCount(); i++) {
                            Point point = getItemPoint(i - itemCount);
                            View child = getChildAt(i);
                            child.setVisibility(View.VISIBLE);
                            // With hasTrailing the last child is the kind 1 tile; otherwise the
                            // last two children are kind 1 and kind 2. Every add tile before them
                            // is a gap tile.
                            if (hasTrailing) {
                                if (i == getChildCount() - 1) {
                                    child.layout(point.x + itemWidth + spacing, point.y - spacing, point.x + itemWidth * 2 + spacing, point.y + itemHeight);
                                } else {
                                    child.layout(point.x + itemWidth - spacing / 2, point.y - spacing, (int) (point.x + itemWidth + addSlotWidth + 1.5 * spacing),
                                            point.y + itemHeight);
                                }
                            } else {
                                if (i == getChildCount() - 2) {
                                    child.layout(point.x + itemWidth + spacing, point.y - spacing, point.x + itemWidth * 2 + spacing, point.y + itemHeight);
                                } else if (i == getChildCount() - 1) {
                                    child.layout(point.x + itemWidth - addSlotWidth + spacing, point.y - spacing, point.x + itemWidth * 2 - addSlotWidth + spacing,
                                            point.y + itemHeight);
                                } else {
                                    child.layout(point.x + itemWidth - spacing / 2, point.y - spacing, (int) (point.x + itemWidth + addSlotWidth + 1.5 * spacing),
                                            point.y + itemHeight);
                                }
                            }
                        }
                    } else {
                        // During a drag the items sit at the tighter drag pitch, so the add tiles
                        // are hidden instead of placed.
                        for (int i = itemCount; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            child.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Set by the long press so that the next measure scrolls the pressed item under the touch; it
     * is cleared after every measure and on any large move.
     */
    private boolean needsRecalc;

    @Override
    protected void onMeasure(int w, int h) {
        if (needsRecalc) {
            // Puts the pressed item's left edge, at a pitch of cellSize, under the down position:
            // pressed index 3, cellSize 200 and downX 150 give 450, which is then limited to the
            // range 0 to the maximum scroll.
            scrollOffset = (cellSize * pressedIndex) - downX;

            if (scrollOffset < 0)
                scrollOffset = 0;
            if (scrollOffset > Math.max(getMaxScroll(), 0))
                scrollOffset = Math.max(getMaxScroll(), 0);

            clampScroll();
        }

        needsRecalc = false;

        // A measure spec with mode UNSPECIFIED falls back to the width or height of one item.
        int parentWidth = itemWidth;
        if (MeasureSpec.getMode(w) != MeasureSpec.UNSPECIFIED)
            parentWidth = MeasureSpec.getSize(w);

        int parentHeight = itemHeight;
        if (MeasureSpec.getMode(h) != MeasureSpec.UNSPECIFIED)
            parentHeight = MeasureSpec.getSize(h);
        // In the grid branch the column count grows with the width in dp; each cell takes 90% of
        // an equal share, and the remaining width is split evenly into spacing.
        if (orientation != 0) {
            float scale = densityDpi / 160.0f;
            float size = parentWidth / scale;
            columnCount = 2;

            // At density 2 and a width of 720 px, 360 dp leaves a range of 220, which gives 3
            // columns with 100 left and then 4 columns with -40, so the result is 4 columns,
            // cellSize 162 and spacing 14.
            int step = 120;
            for (float range = size - 140; range > 0; columnCount++, range -= step, step += 20)
                ;

            cellSize = parentWidth / columnCount;
            cellSize = Math.round(cellSize * 0.9f);

            spacing = (parentWidth - (cellSize * columnCount)) / (columnCount + 1);
        } else {
            // In the row the height is always the item height plus one spacing above and one
            // below, whatever the parent allows.
            parentHeight = spacing * 2 + itemHeight;
        }

        setMeasuredDimension(parentWidth, parentHeight);
    }

    /**
     * Draws the dragged child last so that it stays on top; with 4 children and pressed index 1,
     * the drawing order becomes 0, 2, 3, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {

        if (pressedIndex != -1) {
            if (index == childCount - 1) {
                index = pressedIndex;
            } else if (index >= pressedIndex)
                index += 1;
        }

        return index;
    }

    private int columnCount;

    // Maps an x position to an item index, or to an add slot index offset by itemCount
    private int getAddIndexAt(int x) {
        // Walks the row in steps of itemWidth + addSlotWidth; with spacing 10, itemWidth 200 and
        // slot 60, x 275 lands on item 1 and x 240 on gap 0, which is returned as itemCount + 0.
        // Positions left of the first spacing count as item 0.
        x -= spacing;

        int index = 0;
        while (itemWidth >= 0) {
            if (x < itemWidth)
                return index >= itemCount ? -1 : index;

            else if (x >= itemWidth + addSlotWidth) {
                x -= itemWidth + addSlotWidth;
                index++;
                continue;
            }

            // The gap that matches the last child yields -1 instead, so this lookup never returns
            // the last add tile.
            return index + itemCount == getChildCount() - 1 ? -1 : index + itemCount;
        }

        return -1;
    }

    /**
     * Returns a child index or -1; in the row, slot row 0 maps straight to the column, and any
     * result past the last child becomes -1.
     */
    private int getIndexAt(int x, int y) {
        int col = 3;
        int row = -1;

        if (orientation == 1) {
            col = getAddIndexAt(x);
            row = getSlotAt(scrollOffset + y);
            if (col > 3)
                col = 3;
        } else {
            // During a drag the add tiles are hidden and the items are packed at a pitch of
            // itemWidth, so the column is counted in whole item widths; positions left of the
            // first spacing give -1.
            if (isDragMode) {
                x = (x + scrollOffset) - spacing;
                col = 0;
                while (x >= 0) {
                    if (x < itemWidth)
                        break;
                    x -= itemWidth;
                    col++;
                }
                if (x < 0)
                    col = -1;
            } else {
                col = getAddIndexAt(x + scrollOffset);
            }
            row = getSlotAt(y);
        }

        if (col == -1 || row == -1)
            return -1;
        int index = row * columnCount + col;
        return index < getChildCount() ? index : -1;
    }

    /**
     * Returns (y - spacing) / cellSize, or -1 above the first spacing; with spacing 10 and
     * cellSize 200, y from 10 to 209 gives slot 0.
     */
    private int getSlotAt(int y) {
        y -= spacing;

        int index = 0;
        while (y >= 0) {
            if (y < cellSize)
                return index;
            y -= cellSize;
            index++;
        }

        return -1;
    }

    /**
     * Returns the top-left corner of a slot at the current scroll; the pitch is itemWidth during a
     * drag and itemWidth + addSlotWidth in the row, and y is spacing in both cases.
     */
    private Point getItemPoint(int index) {
        int column = index % columnCount;
        int row = index / columnCount;

        if (isDragMode) {
            return new Point(itemWidth * index - scrollOffset, spacing);
        } else {
            if (orientation == 1) {
                return new Point(column * (cellSize + spacing) + spacing, row * cellSize - scrollOffset);
            } else {
                return new Point((itemWidth + addSlotWidth) * index - scrollOffset, spacing);
            }
        }
    }

    private int findChildIndex(View v) {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) == v)
                return i;
        return -1;
    }

    /**
     * Called for a tap from onTouchEvent and for a cancelled drag; a null view, as from a touch
     * that hits nothing, matches neither branch and does nothing.
     */
    public void onClick(View v) {
        if (v instanceof ItemWrapper) {
            int index = findChildIndex(v);
            // Item taps go to itemClickListener with a null parent view and an id of -1.
            if (index >= 0 && itemClickListener != null)
                itemClickListener.onItemClick(null, ((ItemWrapper) v).getContent(), index, -1);
        }
        else if (v instanceof AddTile) {
            int index = findChildIndex(v);

            // Only gap tiles pass this test, since the last one or two children are kinds 1 and 2;
            // the tapped gap becomes the single selection, and its gap number goes to addListener.
            if ((hasTrailing ? (index < getChildCount() - 1) : (index < getChildCount() - 2))) {
                AddTile view = (AddTile) v;
                clearSelection();
                view.setSelected(true);
                addListener.onClick(index - itemCount);
            }
        }
    }

    private DraggableGridView.OnDragListener changeListener;
    /**
     * Fires after the long-press timeout unless a large move cancels it; startDrag runs before
     * isDragMode is set, so the item is lifted from its normal row position.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            longPressed = true;
            needsRecalc = true;
            startDrag();
            isDragMode = true;
            removeCallbacks(this);
        }
    };

    /**
     * Starts a drag only while taps are still enabled and the touch is on an item rather than an
     * add tile, and returns whether it did.
     */
    protected final boolean startDrag() {
        if (!tapEnabled)
            return false;

        int index = getTouchIndex();

        if (index >= itemCount || index == -1)
            return false;

        pressedIndex = index;
        // The lifted item fades to fully transparent and stays that way, and changeListener
        // receives the view with its index.
        View view = liftItem(true);

        if (changeListener != null)
            changeListener.onDragStart(pressedIndex, view);

        return true;
    }

    /**
     * With an item lifted, the item follows the finger and a drop slot is chosen; otherwise the
     * row scrolls by the finger's travel.
     */
    public final void onDragMove(int x, int y) {
        // The velocity is the travel since the last handled move, and it is positive when the
        // finger moves left (or up in the grid).
        int velocity;
        if (orientation == 1) {
            velocity = touchY - y;
        } else {
            velocity = touchX - x;
        }

        if (pressedIndex != -1) {
            int dragX = x - offsetX;
            // The dragged child is placed at the finger minus the grip offset, as a cellSize
            // square with its top at 0.
            getChildAt(pressedIndex).layout(dragX, 0, dragX + cellSize, 0 + cellSize);

            int index;
            if (getSlotAt(scrollOffset + y) == -1) {
                index = -1;
            } else {
                // Probes a quarter item width on each side of the finger: if both probes fall in
                // one item nothing moves, and if only the left probe hits, the slot after it is
                // used. A rightward move then counts one fewer, because the dragged item leaves
                // its old slot.
                int realIndex = getIndexAt(x - itemWidth / 4, y);
                index = getIndexAt(x + itemWidth / 4, y);

                if (realIndex == -1 && index == -1)
                    index = -1;
                else if (realIndex == index)
                    index = -1;
                else {
                    if (index < 0) {
                        index = (realIndex >= 0) ? realIndex + 1 : -1;
                    }

                    if (pressedIndex < index)
                        index--;

                }
            }

            // Drops past the last item land on the last item's slot.
            if (index >= itemCount) {
                index = itemCount - 1;
            }
            // Animations restart only for a new target slot, and the items between the old and new
            // positions shift by one slot; dragging index 1 to target 3 moves items 2 and 3 to
            // slots 1 and 2.
            if (targetIndex != index && index != -1) {
                for (int i = 0; i < itemCount; i++) {
                    View child = getChildAt(i);
                    if (i == pressedIndex) {
                        continue;
                    }

                    int newSlot = i;
                    if (pressedIndex < index) {
                        if (i >= pressedIndex + 1 && i <= index) {
                            newSlot--;
                        }
                    } else if (index < pressedIndex) {
                        if (i >= index && i < pressedIndex) {
                            newSlot++;
                        }
                    }

                    // indexMap holds the slot an item is currently shown at, so the slide starts
                    // from there and not from the item's home slot.
                    int oldSlot = i;
                    if (indexMap.get(i) != -1)
                        oldSlot = indexMap.get(i);

                    if (oldSlot != newSlot) {
                        Point oldPoint = getItemPoint(oldSlot);
                        Point newPoint = getItemPoint(newSlot);

                        // Offsets are relative to the child's laid-out position; subtracting
                        // spacing cancels the spacing that getItemPoint adds to y, since children
                        // are laid out with their top at point.y minus spacing.
                        Point offset = new Point(oldPoint.x - child.getLeft(), oldPoint.y - child.getTop() - spacing);
                        Point newOffset = new Point(newPoint.x - child.getLeft(), newPoint.y - child.getTop() - spacing);

                        AlphaAnimation alpha = new AlphaAnimation(1, 1);
                        alpha.setDuration(animDuration);

                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.setFillEnabled(true);
                        // Fill-after keeps each displaced item drawn at its new slot until endDrag
                        // clears the animations.
                        animationSet.setFillAfter(true);

                        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, offset.x, Animation.ABSOLUTE, newOffset.x, Animation.ABSOLUTE,
                                offset.y, Animation.ABSOLUTE, newOffset.y);
                        translate.setDuration(animDuration);

                        animationSet.addAnimation(alpha);
                        animationSet.addAnimation(translate);
                        child.clearAnimation();
                        child.startAnimation(animationSet);

                        indexMap.set(i, newSlot);
                    }
                }

                targetIndex = index;
            }

            // Posts the ticker again at once so that edge auto-scroll reacts to the new touch
            // position.
            handler.removeCallbacks(scrollRunnable);
            handler.post(scrollRunnable);
        } else {
            // A move of more than 2 px while scrolling stops this touch from starting a drag
            // through startDrag.
            scrollOffset += velocity;

            clampScroll();

            if (Math.abs(velocity) > 2) {
                tapEnabled = false;
            }

            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }

        touchX = x;
        touchY = y;
        scrollVelocity = velocity;

        // Any movement clears the pressed look of the child under the touch.
        if (scrollVelocity != 0) {
            setCurrentPressed(false);
        }
    }

    /**
     * With a target, the move is applied to the adapter, the views and items; without one, the
     * item goes back to its slot. All drag state is then reset and the ticker posted again.
     */
    private void endDrag(boolean cancelled) {
        isDragMode = false;

        if (pressedIndex != -1) {
            View draggedItem = getChildAt(pressedIndex);

            if (targetIndex != -1) {
                if (adapter != null)
                    adapter.onItemMoved(pressedIndex, targetIndex);

                ArrayList<View> views = new ArrayList<View>();
                for (int i = 0; i < itemCount; i++) {
                    getChildAt(i).clearAnimation();
                    views.add(getChildAt(i));
                }
                // All children are removed, add tiles included, and only the item views are added
                // back below.
                removeAllViews();

                int oldIndex = pressedIndex;
                int newIndex = targetIndex;
                // Moves the dragged entry one place at a time by swapping it with its neighbour,
                // in both views and items; pressed index 3 with target 1 swaps 3 with 2 and then 2
                // with 1. A target equal to the list size moves the view to the end.
                while (pressedIndex != targetIndex) {
                    if (targetIndex == views.size()) {
                        views.add(views.remove(pressedIndex));
                        pressedIndex = targetIndex;
                    } else if (pressedIndex < targetIndex) {
                        Collections.swap(views, pressedIndex, pressedIndex + 1);
                        Collections.swap(items, pressedIndex, pressedIndex + 1);
                        pressedIndex++;
                    } else if (pressedIndex > targetIndex) {
                        Collections.swap(views, pressedIndex, pressedIndex - 1);
                        Collections.swap(items, pressedIndex, pressedIndex - 1);
                        pressedIndex--;
                    }
                }

                // After the loop pressedIndex equals the target, and it is reported as the moved
                // item's new index.
                addListener.onOrderChanged(items, pressedIndex);

                // The views are added back in their new order, and each one is passed to
                // adapter.getView again with its new index.
                for (int i = 0; i < views.size(); i++) {
                    indexMap.set(i, -1);
                    addView(views.get(i));
                    adapter.getView(i, views.get(i), this);
                }
                this.onLayout(true, getLeft(), getTop(), getRight(), getBottom());

                // Scrolls so that the moved item sits under the down position, using a pitch of
                // cellSize + addSlotWidth, and limits the result to the scroll range.
                scrollOffset = ((cellSize + addSlotWidth) * pressedIndex) - downX;
                if (scrollOffset < 0)
                    scrollOffset = 0;
                if (scrollOffset > Math.max(getMaxScroll(), 0))
                    scrollOffset = Math.max(getMaxScroll(), 0);
                clampScroll();
            } else {
                // Without a target the item goes back to its slot as a cellSize square.
                Point origPoint = getItemPoint(pressedIndex);
                draggedItem.layout(origPoint.x, origPoint.y, origPoint.x + cellSize, origPoint.y + cellSize);
            }
            draggedItem.clearAnimation();
            if (draggedItem instanceof ImageView) {
                ((ImageView) draggedItem).setAlpha(255);
            }

            // At this point pressedIndex is the item's final index, whether or not it moved.
            if (adapter != null)
                adapter.onItemDropped(pressedIndex);

            // A cancelled drag, as from finishDrag, also reports a click on the dragged view.
            if (cancelled)
                onClick(draggedItem);
        }

        isTouching = false;
        // tapEnabled stays false until the next ACTION_DOWN.
        tapEnabled = false;
        targetIndex = -1;
        pressedIndex = -1;
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);

        setCurrentPressed(false);
    }

    private void setCurrentPressed(boolean isPressed) {
        View touchedView = getTouchedView();

        if (touchedView != null)
            touchedView.setPressed(isPressed);
    }

    /**
     * Places the pressed item 5 px right of and below its slot point and stores the finger's grip
     * in offsetX and offsetY; dir true fades the item out and false keeps it opaque, and either
     * state holds after the animation ends.
     */
    private View liftItem(boolean dir) {
        View draggedItem = getChildAt(pressedIndex);
        Point point = getItemPoint(pressedIndex);
        offsetX = touchX - point.x - 5;
        offsetY = touchY - point.y - 5;

        int dragX = touchX - offsetX;
        int dragY = touchY - offsetY;
        draggedItem.layout(dragX, dragY, dragX + cellSize, dragY + cellSize);

        AlphaAnimation animation;
        if (dir) {
            animation = new AlphaAnimation(1.0f, 0.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 1.0f);

        }

        animation.setDuration(animDuration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        draggedItem.clearAnimation();
        draggedItem.startAnimation(animation);
        draggedItem.setPressed(false);
        return draggedItem;
    }

    // Keeps the scroll offset within bounds, easing back when overscrolled; returns true if it changed
    protected final boolean clampScroll() {
        int size;
        if (orientation == 1) {
            size = getHeight() / 2;
        } else {
            size = getWidth() / 2;
        }

        // The scroll may run half the view size past either end: with width 400 and maximum 500,
        // offsets stay within -200 to 700, and once the finger is up an offset of 560 eases to
        // 540.
        int stretch = Math.max(getMaxScroll(), 0);
        int overScroll = stretch + size;
        int originalOffset = scrollOffset;

        if (scrollOffset < -size) {
            scrollOffset = -size;
            scrollVelocity = 0;
        } else if (scrollOffset > overScroll) {
            scrollOffset = overScroll;
            scrollVelocity = 0;

        } else if (scrollOffset < 0) {
            // Within 3 px of an end the offset snaps to that end even while touching; farther out
            // it closes a third of the distance per call, but only once the finger is up.
            if (scrollOffset >= -3)
                scrollOffset = 0;
            else if (!isTouching) {
                scrollOffset -= scrollOffset / 3;
            }
        } else if (scrollOffset > stretch) {
            if (scrollOffset <= stretch + 3)
                scrollOffset = stretch;
            else if (!isTouching) {
                scrollOffset += (stretch - scrollOffset) / 3;
            }
        }

        return originalOffset != scrollOffset;
    }

    /**
     * Gives the offset that brings the end of the row to the view's right edge. With hasTrailing,
     * 3 items of 200, slots of 60, spacing 10 and width 400, the row result is 780 - 400 + 200 -
     * 60 + 10 = 530. Callers treat a negative result as 0.
     */
    protected final int getMaxScroll() {
        if (orientation == 1) {
            return (int) Math.ceil((double) getChildCount() / columnCount) * cellSize - getHeight() + spacing * 2;
        } else {
            if (isDragMode) {
                return itemCount * itemWidth - getWidth();
            } else {
                if (hasTrailing) {
                    return itemCount * (itemWidth + addSlotWidth) - getWidth() + itemWidth - addSlotWidth + spacing;
                } else {
                    return itemCount * (itemWidth + addSlotWidth) - getWidth() + itemWidth * 2 - addSlotWidth;

                }
            }
        }
    }

    private int getTouchIndex() {
        return getIndexAt(touchX, touchY);
    }

    /**
     * getChildAt returns null for an index of -1, so a touch that hits nothing gives null here.
     */
    private View getTouchedView() {
        return getChildAt(getTouchIndex());
    }

    /**
     * Unregisters from the old adapter, drops every child and reads the new count; after that the
     * observer keeps the count current.
     */
    public final void setAdapter(DraggableGridView.DragAdapter dragAdapter) {
        if (adapter != null) {
            if (dataObserver != null) {
                adapter.unregisterDataSetObserver(dataObserver);
                dataObserver = null;
            }
        }
        removeAllViewsInLayout();
        invalidate();
        // A count of 0 makes the next layout rebuild every child for the new adapter.
        lastItemCount = 0;

        this.adapter = dragAdapter;

        if (adapter != null) {
            itemCount = adapter.getPageCount();
            dataObserver = new DataObserver();
            adapter.registerDataSetObserver(dataObserver);
        }

        requestLayout();

    }

    private AdapterView.OnItemClickListener itemClickListener;

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * position is a gap number; the tile at itemCount + position becomes the only selected one,
     * and a missing tile is skipped.
     */
    public final void selectItem(int position) {
        clearSelection();
        AddTile wrapper = (AddTile) getChildAt(itemCount + position);
        if (wrapper != null) {
            wrapper.setSelected(true);
        }
    }

    /**
     * Walks itemCount positions starting at the first add tile; kind 1 and 2 tiles ignore the
     * call, and null children are skipped.
     */
    public final void clearSelection() {
        for (int i = 0; i < itemCount; i++) {
            AddTile wrapper = (AddTile) getChildAt(itemCount + i);
            if (wrapper != null) {
                wrapper.setSelected(false);
            }
        }
    }

    /**
     * Clears the drag indices without moving any view or stopping any animation.
     */
    public final void resetDragState() {
        targetIndex = -1;
        pressedIndex = -1;
    }

    /**
     * Ends a drag as cancelled, so when an item is lifted this also reports a click on it.
     */
    public final void finishDrag() {
        endDrag(true);
    }

    public final void setAddListener(AddListener lis) {
        addListener = lis;
    }

    public final void setItems(ArrayList<AddItem> items) {
        this.items = items;
    }

    /**
     * Call before the first layout, because add tiles are built during layout and the trailing
     * setting decides the child order that hit-testing and selection expect.
     */
    public final void enableTrailing() {
        hasTrailing = true;
    }

    private boolean longPressed = false;

    /**
     * Turns the raw events into taps, scrolling and dragging; it always returns true, so this view
     * receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                isDragMode = false;
                tapEnabled = true;

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                downX = touchX;
                downY = touchY;

                isTouching = true;
                hasMoved = false;

                pressedIndex = -1;
                setCurrentPressed(true);

                // A long press can start a drag only when there is more than one child.
                if (getChildCount() > 1) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving more than 20 px sideways or 15 px vertically from the last handled
                // position cancels a pending long press and leaves drag mode; after a long press,
                // smaller moves are ignored until this threshold is passed.
                if (Math.abs(event.getX() - touchX) > 20.0f || Math.abs(event.getY() - touchY) > 15.0f) {
                    longPressed = false;
                    needsRecalc = false;

                    hasMoved = true;
                    isDragMode = false;
                    removeCallbacks(longPressRunnable);
                }

                if (!longPressed) {
                    onDragMove((int) event.getX(), (int) event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                // The lifted item is made opaque again before the drag is settled.
                if (-1 != pressedIndex)
                    liftItem(false);

                // After a long press only onDragEnd is reported, and endDrag is not called on this
                // path. A drag started and then moved ends through endDrag and reports onDragEnd.
                if (longPressed) {
                    if (changeListener != null)
                        changeListener.onDragEnd();
                } else {
                    boolean dragged = pressedIndex != -1;

                    // A touch that never passed the move threshold counts as a tap on the child
                    // under it.
                    if (!hasMoved) {
                        onClick(getTouchedView());
                    }
                    endDrag(false);
                    removeCallbacks(longPressRunnable);
                    if (dragged && changeListener != null)
                        changeListener.onDragEnd();
                }

                // The state is reset here on both paths, including pressedIndex, which the
                // long-press path does not clear otherwise.
                isDragMode = false;
                longPressed = false;
                needsRecalc = false;
                pressedIndex = -1;
                invalidate();
                break;

            default:
                break;
        }
        return true;
    }
}
