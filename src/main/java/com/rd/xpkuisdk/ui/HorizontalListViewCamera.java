/*
 * A horizontal scrolling strip of camera options, kept in a SparseArray keyed by position. Each
 * CameraItem inflates its own layout and adds itself to the container as soon as it is built.
 * Selection shows the state image on the chosen item only, hides it on the previous one, tells the
 * SelectListener, and scrolls so the item is in view. The container is looked up in
 * onFinishInflate, so the strip must be inflated from a layout holding that id before setItem or
 * clearItems is called. Enabled state and rotation are passed on to every item.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.DisplayUtil;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.ui.Rotatable;
import com.rd.xpkuisdk.ResourceIds;

import java.util.Timer;
import java.util.TimerTask;

public class HorizontalListViewCamera extends HorizontalScrollView implements Rotatable {
    private SparseArray<CameraItem> items;
    private boolean singleClickMode = true;
    private LayoutInflater inflater;
    /**
     * -1 until the first successful selection.
     */
    private int selectedIndex = -1;
    private CameraItem selectedItem;
    private boolean reselectAllowed = false;
    private LinearLayout container;
    int itemLayoutId = ResourceIds.LayoutRes.cameraListItem;
    private long lastClickTime;
    private boolean selectBlocked = false;

    @Override
    public void setEnabled(boolean enabled) {
        // Each item view is enabled or disabled first, so its clicks match the strip.
        // selectPosition also does nothing while the strip is disabled.
        for (int i = 0; i < items.size(); i++) {
            CameraItem item = items.valueAt(i);
            item.getItemView().setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public HorizontalListViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new SparseArray<>();
        // Chooses which state drawable every item made later will use.
        singleClickMode = DisplayUtil.isDefaultStyle();
    }

    @Override
    protected void onFinishInflate() {
        container = (LinearLayout) findViewById(ResourceIds.IdRes.itemContainer);
    }

    public final void clearItems() {
        // Views and records are cleared together, so a later setItem for the same position builds
        // a new item view.
        container.removeAllViews();
        items.clear();
    }

    public final void setItem(int position, int resId, String label) {
        CameraItem item = items.get(position);
        // A new position creates an item that adds its view to the end of the container. A known
        // position only gets its icon and label updated, so its place in the strip stays the same.
        if (item == null) {
            item = new CameraItem(position, resId);
            items.put(position, item);
            item.setLabel(label);
        }
        else {
            item.setIconResource(resId);
            item.setLabel(label);
        }
    }

    public final void selectItem(int position) {
        selectPosition(position);
    }

    private void selectPosition(int index) {
        CameraItem item = items.get(index);
        // Unknown positions and a disabled strip are ignored, and the current selection is left
        // unchanged.
        if (item != null && isEnabled()) {
            boolean sameItem = false;
            if (selectedItem != null) {
                sameItem = selectedItem.getPosition() == index;
                selectedItem.setStateVisible(false);
            }
            item.setStateVisible(true);
            // Re-selecting the item that is already selected does not notify the listener unless
            // reselectAllowed is true, but the state image is still hidden and shown again.
            if (selectionListener != null && (!sameItem || reselectAllowed)) {
                selectionListener.onSelect(index);
            }
            selectedIndex = index;
            selectedItem = item;

            int scrollX = getScrollX();
            // Scroll offset that brings the item's left edge, minus the container's left padding,
            // to the left side of the strip.
            final int itemLeft = item.getItemLeft() - container.getPaddingLeft();
            // Scroll offset that brings the item's right edge to the strip's right side: for a
            // 500-pixel-wide strip, no padding and an item ending at 900, it is 400. With scrollX
            // at 100 the strip scrolls to 400.
            final int itemRight = item.getItemRight() - getWidth() + container.getPaddingRight();
            if (itemLeft < scrollX) {
                smoothScrollTo(itemLeft, getScrollY());
            } else if (itemRight > scrollX) {
                smoothScrollTo(itemRight, getScrollY());
            }
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public final void setOrientation(int degree) {
        // SparseArray iterates in ascending key order, so items are rotated from the lowest
        // position to the highest.
        for (int i = 0; i < items.size(); i++) {
            CameraItem item = items.valueAt(i);
            item.setOrientation(degree);
        }
    }

    private SelectListener selectionListener;

    public final void setSelectionListener(SelectListener listener) {
        selectionListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch with two or more pointers is taken by the scroll view itself, so item views do
        // not act on multi-finger gestures.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface SelectListener {
        void onSelect(int position);
    }

    private final class CameraItem implements Rotatable {
        private Timer blinkTimer;
        private TimerTask blinkTask;
        /**
         * Inflated with no parent when the field is initialised, which happens before the
         * constructor body adds it to the container.
         */
        private View itemView = inflater.inflate(itemLayoutId, null);
        private int animFrame = 0;
        private RotateImageView iconView;
        private TextView labelView;
        private ImageView stateView;
        private int position;
        /**
         * The no-argument Handler binds to the Looper of the thread that builds the item, so items
         * must be created on a thread that has one. Message 1 cancels the blink timers.
         */
        private Handler handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        cancelTimers();
                        break;
                    default:
                        break;
                }
            }
        };

        public CameraItem(int position, int res) {
            // Adding the view here is what places it in the strip, in the order items are first
            // created.
            container.addView(itemView);
            this.position = position;
            iconView = (RotateImageView) itemView.findViewById(ResourceIds.IdRes.itemIcon);
            iconView.initRotation();
            stateView = (ImageView) itemView.findViewById(ResourceIds.IdRes.itemState);
            labelView = (TextView) itemView.findViewById(ResourceIds.IdRes.itemLabel);
            iconView.setImageResource(res);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Clicks within 1.5 s of the last accepted one are ignored while selection is blocked
                    long now = System.currentTimeMillis();
                    long deltaTime = now - lastClickTime;
                    // A delta of 0, as with two clicks in the same millisecond, does not count as
                    // a multi-click. Only clicks outside the window move lastClickTime, so a burst
                    // of fast clicks is measured from its first accepted one.
                    boolean multiClick = 0 < deltaTime && deltaTime < 1500;
                    if (!multiClick) {
                        lastClickTime = now;
                    }
                    boolean canClick = !multiClick || !selectBlocked;
                    if (canClick) {
                        selectPosition(getPosition());
                    }
                }
            });
            if (singleClickMode) {
                stateView.setImageResource(ResourceIds.DrawableIds.itemStateDefault);
            } else {
                stateView.setImageResource(ResourceIds.DrawableIds.itemStateAlternate);
            }
        }

        public final void cancelTimers() {
            // Each reference is nulled after it is cancelled, so calling this twice does nothing
            // the second time.
            if (blinkTask != null) {
                blinkTask.cancel();
                blinkTask = null;
            }
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTimer = null;
            }
        }

        public final int getPosition() {
            return position;
        }

        public final int getItemLeft() {
            return itemView.getLeft();
        }

        public final int getItemRight() {
            return itemView.getRight();
        }

        public final View getItemView() {
            return itemView;
        }

        @Override
        public final void setOrientation(int degree) {
            // The state image rotates only when its view implements Rotatable; the icon always
            // rotates.
            if (stateView instanceof Rotatable) {
                ((Rotatable) stateView).setOrientation(degree);
            }
            iconView.setOrientation(degree);
        }

        public final void setIconResource(int id) {
            iconView.setImageResource(id);
        }

        public final void setLabel(String text) {
            // Layouts without a label view are allowed, and the text is then dropped.
            if (labelView != null)
                labelView.setText(text);
        }

        public final void setStateVisible(boolean visible) {
            // INVISIBLE rather than GONE keeps the item's size the same whether it is selected or
            // not.
            stateView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
