/*
 * Shows adapter views either as a vertical grid with several columns or as one horizontal row, and
 * lets the user scroll by finger and reorder items by long-press dragging. Touch events go to
 * onTouchEvent, which hands moves to dragTo; dragTo either scrolls by changing scrollOffset and
 * laying out again, or, during a drag, works out an insertion slot and animates the other items
 * aside through shiftItems. When the finger lifts, endDrag commits the reorder: it tells the
 * adapter, rebuilds the child order and swaps the matching entries of the items list.
 * updateRunnable is a 25 ms handler loop that auto-scrolls near the edges while dragging, decays
 * fling velocity, eases overscroll back through clampScroll and calls onLayout directly. onLayout
 * recreates every child from the adapter whenever previousCount differs from itemCount, and
 * otherwise only repositions the children.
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
import android.widget.ListAdapter;

import com.rd.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The class calls onLayout directly from its runnables and touch handling, and the WrongCall lint
 * suppression covers those direct calls.
 */
@SuppressLint("WrongCall")
public class DraggableGridView extends ViewGroup
{
    /**
     * DraggableGridView拖动位置变化监听器
     */
    public interface OnDragListener
    {
        /**
         * 初始开始位置
         * @param toPosition
         * @param view
         */
        void onDragStart(int toPosition, View view);
        /**
         * 拖动结束
         */
        void onDragEnd();
    }

    /**
     * 最后一项是否固定（不可拖动，也不能拖到该位置）
     */
    private boolean lastItemFixed;

    /**
     * 拖动事件监听
     */
    private OnDragListener dragListener;

    /**
     * 设置拖动事件监听
     */
    public final void setDragListener(OnDragListener dragListener)
    {
        this.dragListener = dragListener;
    }

    /**
     * Reordered in step with the child views: each adjacent swap endDrag makes on the views is
     * repeated on this list. It must be supplied through setItems, with at least as many entries
     * as there are children, before a drag is committed.
     */
    private ArrayList<AddItem> items;

    /**
     * 适配器
     */
    protected DragAdapter adapter;

    /**
     * 适配器数据变化监听
     */
    private AdapterObserver dataObserver;

    /**
     * 屏幕每英寸的像素
     */
    private int densityDpi;

    /**
     * 列数
     */
    private int columns;

    /**
     * 拖动动画时间
     */
    public static int animDuration = 150;

    /**
     * 项目宽度
     */
    int itemWidth;

    /**
     * 项目高度
     */
    int itemHeight;

    /**
     * 设置项目宽度、高度
     *
     * @param itemWidth
     * @param itemHeight
     */
    public final void setItemSizeRes(int itemWidth, int itemHeight)
    {
        // The arguments are dimension resource ids, not pixels; getDimension returns pixels as a
        // float, which is rounded here.
        this.itemWidth = Math.round(getResources().getDimension(itemWidth));
        this.itemHeight = Math.round(getResources().getDimension(itemHeight));
        // itemSize is the square cell step used for hit testing and positioning, while itemWidth
        // and itemHeight size the content; in vertical mode onMeasure later overwrites itemSize
        // from the measured width.
        this.itemSize = Math.max(this.itemWidth, this.itemHeight);
    }

    /**
     * 项目大小
     */
    private int itemSize;

    /**
     * 内边距
     */
    private int gap;

    /**
     * 滚动偏移量
     */
    private int scrollOffset = 0;

    /**
     * 滚动速度
     */
    protected float scrollVelocity = 0;

    /**
     * 方向
     */
    private int orientation;

    /**
     * 更新UI
     */
    protected Handler handler = new Handler();

    /**
     * 拖动类目的位置（在容器中的索引位置，特别注意：并非facroteId或者其他）
     */
    protected int dragPosition = -1;
    /**
     * 触摸X
     */
    protected int downX = -1;
    /**
     * 触摸Y
     */
    protected int downY = -1;
    /**
     * 目标位置索引
     */
    protected int targetPosition = -1;
    /**
     * 控件X偏移量
     */
    private int offsetX;
    /**
     * 控件Y偏移量
     */
    private int offsetY;
    /**
     * 拖动X偏移量
     */
    private int dragOffsetX;
    /**
     * 拖动Y偏移量
     */
    private int dragOffsetY;
    /**
     * 是否停留在控件上
     */
    private boolean touching = false;
    /**
     * 对象位置偏移映射
     */
    protected ArrayList<Integer> positionMap = new ArrayList<Integer>();
    /**
     * 上一次类目数量
     */
    private int previousCount;
    /**
     * 类目数量
     */
    private int itemCount;
    /**
     * 待滚动到的目标偏移量
     */
    private int edgeScrollTarget = 0;

    /**
     * 更新UI进程
     */
    protected Runnable updateRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            // 判断是否进入拖动模式
            if (dragPosition != -1)
            {
                // 临时数据容器
                int min, temp, max;

                // 判断滑动方式
                if (orientation == 1)
                {
                    // Edge auto-scroll while dragging: downX and downY hold the latest finger
                    // point because dragTo updates them. With itemSize 90 the edge band is 30 px,
                    // so on a 600 px tall view a finger at y 580 (past 570) adds 20 px to
                    // scrollOffset every 25 ms until getMaxScroll is reached.
                    min = downY;
                    temp = itemSize / 3;
                    max = (getBottom() - getTop()) - itemSize / 3;
                } else
                {
                    min = downX;
                    temp = itemSize / 3;
                    max = (getRight() - getLeft()) - itemSize / 3;
                }

                // min and temp are reused here as the finger coordinate and the band width, not as
                // a range.
                if (min < temp && scrollOffset > 0)
                {
                    // 滚动向下-当位置小于一定
                    scrollOffset -= 20;
                } else if (min > max && scrollOffset < getMaxScroll())
                {
                    // 滚动向上-大于一定值
                    scrollOffset += 20;
                }
            } else if (scrollVelocity != 0 && !touching)
            {
                // 存在惯性速度且手指未按下
                // 运动偏移量叠加
                scrollOffset += scrollVelocity;
                // 速度衰减一半
                scrollVelocity *= 0.5;
                // 速度绝对值小于0.25时置为0
                if (Math.abs(scrollVelocity) < 0.25)
                {
                    // The offset is an int, so each compound add truncates. Starting at velocity
                    // 40 the offset grows 40, 20, 10, 5, 2, 1, 0, 0 over eight passes, 78 px in
                    // all, after which 0.156 falls under 0.25 and motion stops.
                    scrollVelocity = 0;
                }
            }

            // 更新标记
            boolean clamped = clampScroll();
            // The loop re-posts every 25 ms only while a drag is active, inertia is pending or
            // clamping moved the offset. Otherwise it stops after this pass, unless
            // edgeScrollTarget is pending.
            if (!clamped && dragPosition == -1 && (scrollVelocity == 0 || touching))
            {
                // 若不在动画区间但存在动画
                if (edgeScrollTarget != 0)
                {
                    // A pending target is applied in one jump and cleared, and one more pass is
                    // queued so the new offset is clamped and laid out.
                    scrollOffset = edgeScrollTarget;
                    edgeScrollTarget = 0;
                    handler.postDelayed(this, 25);
                    return;
                }
            } else
            {
                handler.postDelayed(this, 25);
            }

            // This runs on each pass, including the last one, so children always end at the final
            // offset; onLayout is called directly, without a measure pass.
            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * 设置开始点垂直方式滑动属性
     */
    public final void setVertical()
    {
        // Orientation 1 gives a multi-column grid scrolling along Y; the default 0 gives a single
        // row scrolling along X. onMeasure and onLayout read it, so set it before the first
        // layout.
        this.orientation = 1;
    }

    /**
     * 设置最后一项固定
     */
    public final void setLastItemFixed()
    {
        // With this set, a long press on the last item schedules no drag, and dragTo moves any
        // target that lands on the last slot back by one.
        this.lastItemFixed = true;
    }

    /**
     * 初始化DraggableGridView
     *
     * @param context
     * @param attrs
     */
    public DraggableGridView(Context context, AttributeSet attrs)
    {
        // Starts the update loop 500 ms after creation; removing callbacks first keeps a single
        // instance of the loop queued.
        super(context, attrs);

        // 移除UI更新进程中事务
        handler.removeCallbacks(updateRunnable);
        // 更新UI的内容放到队列中等待
        handler.postAtTime(updateRunnable, SystemClock.uptimeMillis() + 500);
        // 设置孩子顺序可用
        setChildrenDrawingOrderEnabled(true);
        // 判断属性编辑状态
        if (!this.isInEditMode())
        {
            // Outside the layout editor the context must be an Activity, because of the cast
            // below. densityDpi feeds the pixel-to-dp conversion in onMeasure, and in the editor
            // 160 makes one pixel equal one dp.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            this.densityDpi = metrics.densityDpi;
        } else
        {
            this.densityDpi = 160;
        }

        // 默认90dp
        this.itemSize = DisplayUtil.dpToPx(90.0F);
        // 默认gap：5dp
        this.gap = DisplayUtil.dpToPx(5.0F);
        // X-Y偏移量均是5dp
        this.offsetX = DisplayUtil.dpToPx(5.0F);
        // offsetX and offsetY are the inset at which ItemWrapper places its content view.
        this.offsetY = DisplayUtil.dpToPx(5.0F);
    }

    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        // The listener is only stored and is not passed to the base View.
        clickListener = listener;
    }

    protected View.OnClickListener clickListener;

    /**
     * 重写父类addView方法，添加元素时，添加空位置参数
     */
    @Override
    public void addView(View child)
    {
        super.addView(child);
        // positionMap is kept one entry per child; -1 means the child is shown in its own index
        // slot, and any other value is the slot shiftItems has animated it to.
        positionMap.add(-1);
    }

    @Override
    public void removeViewAt(int index)
    {
        super.removeViewAt(index);
        // Drops the mapping entry at the same index so the map stays aligned with the children.
        positionMap.remove(index);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Nothing is laid out until an adapter is set. The rebuild branch runs after setAdapter,
        // updateChildren or an adapter change, each of which sets previousCount to 0.
        if (this.adapter != null)
        {
            // 若上一次的数量与当前传入数组数量不匹配，则开启重载所有类目模式
            if (previousCount != this.itemCount)
            {
                // 移除多余的项目
                while (this.itemCount < getChildCount())
                {
                    // Surplus children are removed from the end, emptying each wrapper first,
                    // until the child count matches itemCount. In horizontal mode columns is then
                    // set to itemCount so every item sits in row 0.
                    ItemWrapper path = (ItemWrapper) getChildAt(getChildCount() - 1);
                    if (path != null)
                        path.removeAllViews();
                    removeViewAt(getChildCount() - 1);
                }
                // 若是水平布局，则按照数量全部展开
                if (orientation == 0)
                    this.columns = this.itemCount;
                // 遍历项目数量
                for (int i = 0; i < this.itemCount; i++)
                {
                    // 获取已绑定item显示
                    ItemWrapper wrapper = i < getChildCount() ? (ItemWrapper) getChildAt(i) : null;
                    // 从适配器获取item视图
                    View view = adapter.getView(i, wrapper, this);
                    // 获取不到则新建item显示
                    if (wrapper == null)
                    {
                        // For a new slot the adapter view is wrapped and added. For an existing
                        // slot the adapter receives the wrapper itself as convertView, its return
                        // value is dropped, and the wrapper keeps its original content.
                        wrapper = new ItemWrapper(getContext(), view);
                        addView(wrapper);
                    } else
                    {
                        view = wrapper.getContent();
                    }
                    // 获取布局参数并设置默认的item大小
                    LayoutParams lp = view.getLayoutParams();
                    // The content gets exact itemWidth by itemHeight layout params, so
                    // getChildMeasureSpec under an EXACTLY parent spec yields EXACTLY specs of
                    // those sizes. Only the content view is measured here, not the wrapper.
                    lp.width = itemWidth;
                    lp.height = itemHeight;
                    // 设置布局参数
                    view.setLayoutParams(lp);
                    // 测量方式
                    view.measure(
                            getChildMeasureSpec(
                                    MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                                    0,
                                    lp.width),
                            getChildMeasureSpec(
                                    MeasureSpec.makeMeasureSpec(this.itemHeight, MeasureSpec.EXACTLY),
                                    0,
                                    lp.height));
                    // 获取item实际X,Y坐标
                    Point xy = positionToPoint(i);
                    // 判断展开方式
                    if (orientation == 0)
                    {
                        // In horizontal mode y equals gap, so the wrapper's top is 0 and it spans
                        // itemWidth plus gap by itemHeight plus gap; in vertical mode it extends
                        // the same sizes down and right from the cell origin.
                        wrapper.layout(xy.x, xy.y - this.gap, xy.x + this.itemWidth + this.gap, xy.y + this.itemHeight);
                    } else
                    {
                        wrapper.layout(xy.x, xy.y, xy.x + this.itemWidth + this.gap, xy.y + this.itemHeight + this.gap);
                    }
                }
                // 记录本次布局的类目数量
                previousCount = this.itemCount;
                // Runs one loop pass after a rebuild so the new content is clamped and laid out at
                // the current scroll offset.
                handler.postDelayed(updateRunnable, 25);
            } else
            {
                try
                {
                    for (int i = 0; i < this.itemCount; i++)
                    {
                        // The dragged child is skipped because dragTo places it under the finger.
                        if (i != dragPosition)
                        {
                            // 计算绘制控件的位置坐标
                            Point xy = positionToPoint(i);
                            // 获取要摆放的控件
                            View child = getChildAt(i);
                            // 判断布局样式再摆放控件
                            if (orientation == 0)
                            {
                                child.layout(xy.x, xy.y - this.gap, xy.x + this.itemWidth + this.gap, xy.y + this.itemHeight);
                            } else
                            {
                                child.layout(xy.x, xy.y, xy.x + this.itemWidth + this.gap, xy.y + this.itemHeight + this.gap);
                            }
                        }
                    }
                } catch (Exception e)
                {
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 临时幅面-宽
        int tempW = this.itemWidth;
        // Width comes from the spec unless it is UNSPECIFIED, in which case it falls back to
        // itemWidth.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
        {
            tempW = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        // 临时幅面-高
        int tempH = this.itemHeight;
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
        {
            tempH = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        // 判断展开方式
        if (orientation != 0)
        {
            // 按屏幕密度换算成dp宽度
            float size = tempW / (densityDpi / 160f);
            // The column count grows with the width in dp: start at 2, subtract 140 dp, then add a
            // column for each further step of 120, 140, 160 dp and so on. For 1080 px at 480 dpi
            // (360 dp), the range 220 goes to 100 and then to -40, giving 4 columns, itemSize
            // 1080/4 = 270 scaled to 243, and gap (1080 - 972)/5 = 21.
            this.columns = 2;// 2列
            float range = size - 70 * 2;
            int step = 120;
            while (range > 0)
            {
                this.columns++;
                range -= (float) step;
                step += 20;
            }
            this.itemSize = tempW / this.columns;

            itemSize = Math.round(itemSize * 0.9f);
            // 计算间距
            this.gap = (tempW - this.itemSize * this.columns) / (this.columns + 1);
        } else
        {
            // In horizontal mode the height spec is ignored: the row is one item tall plus a gap
            // above and below.
            tempH = this.gap * 2 + itemHeight;
        }

        setMeasuredDimension(tempW, tempH);
    }

    /**
     * While dragging, the dragged child is drawn last so it appears on top, and the later children
     * move up one place. With 5 children and dragPosition 1 the order is 0, 2, 3, 4, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        if (dragPosition != -1)
        {
            if (i == childCount - 1)
            {
                return dragPosition;
            } else if (i >= dragPosition)
            {
                return i + 1;
            }
        }
        return i;
    }

    /**
     * Turns a touch point into a child index, or -1. In vertical mode the column uses an itemSize
     * plus gap stride and is capped at the last column, while the row counts scrolled itemSize
     * steps. In horizontal mode the column comes from the scrolled x, and any row other than 0
     * gives an index past the child count and therefore -1. Example with gap 21 and itemSize 243:
     * x = 300 gives (300 - 21)/264 = column 1.
     */
    private int pointToPosition(int x, int y)
    {
        // 定义临时容器
        int column, row;

        if (orientation == 1)
        {
            column = x < gap ? -1 : (x - gap) / (itemSize + gap);
            row = coordToIndex(scrollOffset + y);
            // The column index is capped at the last column, so touches right of it map to it.
            if (column > columns - 1)
            {
                column = columns - 1;
            }
        } else
        {
            column = coordToIndex(scrollOffset + x);
            row = coordToIndex(y);
        }
        if (column == -1 || row == -1)
            return -1;
        int pos = row * columns + column;
        if (pos < getChildCount())
            return pos;
        return -1;
    }

    /**
     * Strips the leading gap and counts whole itemSize steps. With gap 21 and itemSize 243,
     * coordinate 500 becomes 479, then 236, giving index 1. Only coordinates inside the leading
     * gap or below it return -1; large values keep counting upward.
     */
    private int coordToIndex(int coord)
    {
        coord -= gap;
        int i = 0;
        while (coord >= 0)
        {
            if (coord < itemSize)
                return i;
            coord -= itemSize;
            i++;
        }
        return -1;
    }

    /**
     * Gives a slot's drawing origin with the scroll offset applied. For position 5 in 4 vertical
     * columns with gap 21 and itemSize 243: column 1, row 1, so x = 21 + 264 = 285 and y = 243 -
     * scrollOffset. In horizontal mode x steps by itemSize along one row and y is fixed at gap.
     */
    private Point positionToPoint(int position)
    {
        int x, y;
        int column = position % columns;
        int row = position / columns;
        if (orientation == 1)
        {
            x = gap + column * (itemSize + gap);
            y = row * itemSize - scrollOffset;
            return new Point(x, y);
        } else
        {
            x = position * itemSize - scrollOffset;
            y = gap;
            return new Point(x, y);
        }
    }

    /**
     * Set once the finger passes the move slop in a gesture; it stops the release from being
     * reported as a tap.
     */
    private boolean moved = false;

    /**
     * Finds the wrapper's index by identity and reports it to the item click listener with a null
     * parent, the wrapped content view and id -1. A null or unmatched view does nothing.
     */
    public void onClick(View v)
    {
        if (v instanceof ItemWrapper)
        {
            int index = -1;
            for (int i = 0; i < getChildCount(); i++)
            {
                if (getChildAt(i) == v)
                {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && itemClickListener != null)
            {
                ItemWrapper wrapper = (ItemWrapper) v;
                itemClickListener.onItemClick(null, wrapper.getContent(), index, -1);
            }
        }
    }

    /**
     * 拖动开关
     */
    private boolean dragEnabled = true;

    /**
     * dragEnabled is reset on each ACTION_DOWN and cleared once a scroll step exceeds 2 px, or by
     * endDrag, so a long press after scrolling starts no drag. The grabbed index comes from the
     * latest touch point; the item is faded out and the listener gets the index and the view.
     */
    protected final boolean beginDrag()
    {
        // 判断是否在请求拖拽状态下
        if (dragEnabled)
        {
            // 获取点击的控件位置
            int position = this.getTouchPosition();
            // 判断此位置是否可以被拖动
            if (position != -1)
            {
                this.dragPosition = position;
                View view = startDragAnimation(true);
                if (dragListener != null)
                    dragListener.onDragStart(dragPosition, view);
                return true;
            }
        }
        return false;
    }

    private Runnable longPressRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            // The flag is set before the drag starts so that ACTION_MOVE stops calling dragTo
            // until the finger passes the slop. Once it has passed, dragTo runs with dragPosition
            // set and the item follows the finger.
            longPressTriggered = true;
            beginDrag();
            removeCallbacks(this);
        }
    };

    private boolean longPressTriggered = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The raw action is switched on, not the masked action, and true is always returned so the
        // whole gesture is delivered here.
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the long-press, move and drag state and presses the
                // touched item.
                this.longPressTriggered = false;
                this.dragEnabled = true;
                this.downX = (int) ev.getX();
                this.downY = (int) ev.getY();

                this.touching = true;
                this.moved = false;
                this.dragPosition = -1;

                setPressedState(true);

                // 多于1个子控件时才处理长按
                if (getChildCount() > 1)
                {
                    // 最后一项固定时，按在最后一项上不触发长按
                    if (!(lastItemFixed && (getTouchPosition() == itemCount - 1)))
                    {
                        // Queued on the view's own message queue, which is why longPressRunnable
                        // is cancelled with the view's removeCallbacks rather than through the
                        // handler.
                        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is 20 px horizontally and 15 px vertically, in raw pixels. Passing it
                // cancels a pending long press, so a drag only begins if the long press fired
                // before the finger moved that far.
                if (Math.abs(ev.getX() - this.downX) > 20f ||
                        Math.abs(ev.getY() - this.downY) > 15f)
                {
                    this.longPressTriggered = false;
                    this.moved = true;
                    removeCallbacks(longPressRunnable);
                }
                // 判断是否长按并拖动
                if (!longPressTriggered)
                {
                    this.dragTo((int) ev.getX(), (int) ev.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:


                // Swaps the fade-out for a constant full-alpha animation so the dragged item
                // becomes visible again.
                if (-1 != dragPosition)
                {
                    startDragAnimation(false);
                }

                // A long press released inside the slop only reports onDragEnd and runs no
                // reorder. Otherwise a tap is delivered as a click, endDrag commits any
                // reorder, and a started drag reports onDragEnd.
                if (longPressTriggered)
                {
                    if (dragListener != null)
                        dragListener.onDragEnd();
                } else
                {
                    // Captured before endDrag, which resets dragPosition to -1; otherwise
                    // onDragEnd could never be reported here.
                    boolean dragged = dragPosition != -1;
                    if (!moved)
                    {
                        // The tapped child is looked up from the last touch point; a point outside
                        // every cell gives null, which onClick ignores.
                        this.onClick(this.getTouchView());
                    }
                    endDrag(false);
                    removeCallbacks(longPressRunnable);
                    if (dragged && dragListener != null)
                        dragListener.onDragEnd();
                }

                this.longPressTriggered = false;
                this.dragPosition = -1;
                invalidate();
                break;
        }

        return true;
    }

    /**
     * 移动到指定位置
     */
    public final void dragTo(int x, int y)
    {
        // l is the step since the previous point along the scroll axis, positive when the finger
        // moves up or left, so adding it to scrollOffset moves the content along with the finger.
        int l = orientation == 1 ? (downY - y) : (downX - x);
        // 若处于拖动状态
        if (dragPosition != -1)
        {
            // 摆放被拖动的控件
            View child = getChildAt(dragPosition);
            // The dragged child follows the finger horizontally, keeping the grab offset from
            // startDragAnimation, while its top is placed at 0.
            child.layout(x - dragOffsetX, 0,
                    (x - dragOffsetX) + itemSize,
                    0 + itemSize);
            // 确定目标位置
            int target;
            // A point above the leading gap along Y leaves the target unset; -1 here means the
            // current targetPosition is kept.
            if (coordToIndex(scrollOffset + y) == -1)
            {
                target = -1;
            } else
            {
                // 查找目标位置
                int left = pointToPosition(x - itemSize / 4, y);
                // Probes a quarter cell to either side of the finger. If both probes fall in the
                // same cell the finger is mid-cell and nothing changes. At a boundary the right
                // cell is the insertion point, or the slot after the left cell when the right
                // probe misses. On a forward move the target is lowered by one because removing
                // the dragged item shifts later indices down. Example: dragging 0 with left 2 and
                // right 3 gives 3, then 2, so the item lands between the former items 2 and 3.
                int right = pointToPosition(x + itemSize / 4, y);
                if (left == -1 && right == -1)
                {
                    target = -1;
                } else if (left == right)
                {
                    target = -1;
                } else
                {
                    target = right;
                    if (target < 0)
                    {
                        if (left >= 0)
                            target = left + 1;
                        else
                            target = -1;
                    }
                    if (dragPosition < target)
                    {
                        target -= 1;
                    }
                }
            }
            // 矫正位置
            if (targetPosition != target && target != -1)
            {
                // The fixed last slot is never a target: the other items are shifted as for the
                // slot before it, and that slot is recorded instead.
                if (lastItemFixed && target == itemCount - 1)
                {
                    shiftItems(target - 1);
                    --target;
                    targetPosition = target;
                } else
                {
                    shiftItems(target);
                    targetPosition = target;
                }
            }
            // 提交更新
            handler.removeCallbacks(updateRunnable);
            // Restarts the loop at once so edge auto-scroll checks the new finger position;
            // removing first keeps a single loop queued.
            handler.post(updateRunnable);
        } else
        {
            // 滚动列表
            scrollOffset += l;
            // Scroll branch: the offset is clamped at once, and a step over 2 px disables dragging
            // for the rest of this gesture.
            clampScroll();
            if (Math.abs(l) > 2)
            {
                this.dragEnabled = false;
            }
            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }
        this.downX = x;
        this.downY = y;
        // The last step is kept as velocity, and updateRunnable uses it for the fling once
        // touching turns false.
        this.scrollVelocity = l;
        if (scrollVelocity != 0)
            setPressedState(false);
    }


    /**
     * Commits the drag. When cancelled is true the dropped item is also reported as clicked.
     */
    private void endDrag(boolean cancelled)
    {
        // 如果正在拖拽，则提交拖动结果
        if (dragPosition != -1)
        {
            View view = getChildAt(dragPosition);
            if (targetPosition != -1)
            {
                if (adapter != null)
                {
                    // The adapter hears of the move before the views are reordered, so its data is
                    // already in the new order when the views are rebound below.
                    this.adapter.onItemMoved(dragPosition, targetPosition);
                }
                // Animations are cleared because the fill-after translations from shiftItems would
                // otherwise stay on the views once they are laid out in their real slots.
                ArrayList<View> newOrder = new ArrayList<View>();

                for (int i = 0; i < getChildCount(); i++)
                {
                    getChildAt(i).clearAnimation();
                    newOrder.add(getChildAt(i));
                }
                removeAllViews();
                // Moves the dragged view to the target by adjacent swaps, repeated on items.
                // Dragging 1 to 3 over A B C D E swaps at 1 and 2, then at 2 and 3, giving A C D B
                // E.
                while (dragPosition != targetPosition)
                {
                    if (targetPosition == newOrder.size())
                    {
                        newOrder.add(newOrder.remove(dragPosition));
                        dragPosition = targetPosition;
                    } else if (dragPosition < targetPosition)
                    {
                        Collections.swap(newOrder, dragPosition, dragPosition + 1);
                        Collections.swap(items, dragPosition, dragPosition + 1);
                        dragPosition++;
                    } else if (dragPosition > targetPosition)
                    {
                        Collections.swap(newOrder, dragPosition, dragPosition - 1);
                        Collections.swap(items, dragPosition, dragPosition - 1);
                        dragPosition--;
                    }
                }
                for (int i = 0; i < newOrder.size(); i++)
                {
                    // Every view now sits in its real slot, so its mapping entry is reset to -1.
                    // Each view is then rebound through the adapter with itself as convertView,
                    // and the returned view is ignored.
                    positionMap.set(i, -1);
                    addView(newOrder.get(i));
                    adapter.getView(i, newOrder.get(i), this);
                }
                onLayout(true, getLeft(), getTop(), getRight(), getBottom());
            } else
            {
                // With no target the item goes back to its own cell as an itemSize square.
                Point xy = positionToPoint(dragPosition);
                view.layout(xy.x, xy.y, xy.x + itemSize, xy.y + itemSize);
            }
            view.clearAnimation();
            if (view instanceof ImageView)
                ((ImageView) view).setAlpha(255);
            // After the swap loop dragPosition equals targetPosition, so the adapter receives the
            // item's final index.
            if (adapter != null)
                adapter.onItemDropped(dragPosition);
            // Only drop() takes this path; onClick finds the view's new index by identity.
            if (cancelled)
                onClick(view);
        }

        // dragEnabled stays false until the next ACTION_DOWN. The loop is restarted so a pending
        // fling or overscroll ease-back runs now that touching is false.
        touching = false;
        dragEnabled = false;
        targetPosition = -1;
        dragPosition = -1;
        this.handler.removeCallbacks(updateRunnable);
        this.handler.post(updateRunnable);
        setPressedState(false);
    }

    /**
     * 设置当前触摸项目的按下状态
     */
    private void setPressedState(boolean enabled)
    {
        // ViewGroup.getChildAt returns null for -1 or any out-of-range index, so a touch between
        // cells changes nothing.
        View view = getTouchView();
        if (view != null)
            view.setPressed(enabled);
    }

    /**
     * 将拖动项目移到触摸点并播放透明度动画，返回该项目
     */
    private View startDragAnimation(boolean in)
    {
        // The grab offset is the finger's offset within its cell less 5 px, so the item is drawn 5
        // px right of and below its cell origin. For a cell at (285, 100) and a finger at (330,
        // 150), dragOffsetX = 40 and x = 290, and dragTo keeps using that 40 px offset.
        View child = getChildAt(this.dragPosition);
        Point xy = positionToPoint(dragPosition);
        dragOffsetX = downX - xy.x - 5;
        dragOffsetY = downY - xy.y - 5;
        int x = downX - dragOffsetX;
        int y = downY - dragOffsetY;
        child.layout(x, y, x + itemSize, y + itemSize);
        AlphaAnimation aa;
        // When in is true the item fades to fully transparent and stays that way through
        // fill-after; otherwise a constant full-alpha animation replaces the fade.
        if (in)
            aa = new AlphaAnimation(1.f, 0.f);
        else
            aa = new AlphaAnimation(1.f, 1.0f);

        aa.setDuration(animDuration);
        aa.setFillEnabled(true);
        aa.setFillAfter(true);
        child.clearAnimation();
        child.startAnimation(aa);
        child.setPressed(false);
        return child;
    }

    /**
     * 以动画方式为拖动到position的项目让出位置
     */
    private void shiftItems(int position)
    {
        // Works out each non-dragged child's slot if the dragged item were inserted at position.
        // On a forward move, items after the drag index up to position shift back one; on a
        // backward move, items from position up to the drag index shift forward one. With
        // dragPosition 1 and position 3, children 2 and 3 go to slots 1 and 2.
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // 如果不是拖动的项目信息
            if (i != dragPosition)
            {
                int newPosition = i;
                if (dragPosition < position && i >= dragPosition + 1
                        && i <= position)
                {
                    newPosition--;
                } else if (position < dragPosition && i >= position
                        && i < dragPosition)
                {
                    newPosition++;
                }
                // positionMap holds the slot each child is currently shown at, so a child already
                // moved by an earlier call animates from there and not from its own index.
                int oldPosition = i;
                if (positionMap.get(i) != -1)
                {
                    oldPosition = positionMap.get(i);
                }
                if (oldPosition != newPosition)
                {
                    Point oldXY = positionToPoint(oldPosition);
                    Point newXY = positionToPoint(newPosition);
                    // Translate offsets are relative to the child's real layout position, which
                    // does not change during the drag; fill-after holds the child at its new slot
                    // until endDrag relays it out.
                    Point oldOffset = new Point(oldXY.x - child.getLeft(), oldXY.y
                            - child.getTop());
                    Point newOffset = new Point(newXY.x - child.getLeft(), newXY.y
                            - child.getTop());
                    AlphaAnimation aa = new AlphaAnimation(1.f, 1.0f);
                    aa.setDuration(animDuration);
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.setFillEnabled(true);
                    animSet.setFillAfter(true);
                    TranslateAnimation translate = new TranslateAnimation(
                            Animation.ABSOLUTE, oldOffset.x,
                            Animation.ABSOLUTE, newOffset.x, Animation.ABSOLUTE,
                            oldOffset.y, Animation.ABSOLUTE, newOffset.y);
                    translate.setDuration(animDuration);
                    animSet.addAnimation(aa);
                    animSet.addAnimation(translate);
                    child.clearAnimation();
                    child.startAnimation(animSet);
                    positionMap.set(i, newPosition);
                }
            }
        }
    }

    /**
     * Allows overscroll of up to half the view size past either end; beyond that the offset stops
     * hard and the velocity is zeroed. Inside the overscroll zone, when the finger is up, each
     * call removes a third of the excess and snaps within 3 px; with max 500, offset 560 goes to
     * 540, then 527, and so on. The return value tells updateRunnable whether to keep looping.
     */
    protected final boolean clampScroll()
    {
        int min;
        if (orientation == 1)
        {
            min = getHeight() / 2;
        } else
        {
            min = getWidth() / 2;
        }
        // Content shorter than the view gives a negative max scroll, which is raised to 0 so the
        // range still starts at 0.
        int max = Math.max(getMaxScroll(), 0);
        int target = scrollOffset;
        if (scrollOffset < -min)
        {
            scrollOffset = -min;
            scrollVelocity = 0;
        } else if (scrollOffset > max + min)
        {
            scrollOffset = max + min;
            scrollVelocity = 0;
        } else if (scrollOffset < 0)
        {
            if (scrollOffset >= -3)
            {
                scrollOffset = 0;
            } else if (!touching)
            {
                scrollOffset -= scrollOffset / 3;
            }
        } else if (scrollOffset > max)
        {
            if (scrollOffset <= max + 3)
            {
                scrollOffset = max;
            } else if (!touching)
            {
                scrollOffset += (max - scrollOffset) / 3;
            }
        }
        return target != scrollOffset;
    }

    /**
     * 获取最大滑动值
     */
    protected final int getMaxScroll()
    {
        // Content length minus the view size plus a gap at each end. Ten children in 4 columns
        // make 3 rows: 3 × 243 - 600 + 2 × 21 = 171 for a 600 px tall view.
        if (orientation == 1)
        {
            int rows = (int) Math.ceil((double) getChildCount() / columns);
            return rows * itemSize - getHeight() + gap * 2;
        } else
        {
            return getChildCount() * itemSize - getWidth() + gap * 2;
        }
    }

    private int getTouchPosition()
    {
        // downX and downY hold the latest touch point, since dragTo updates them, not only the
        // point where the gesture began.
        return pointToPosition(downX, downY);
    }

    private View getTouchView()
    {
        return getChildAt(getTouchPosition());
    }

    /**
     * Detaches the old observer, clears the children without a layout pass and snapshots the new
     * count. With a null adapter, onLayout does nothing, so the grid stays empty.
     */
    public final void setAdapter(DragAdapter adapter)
    {
        if ((this.adapter != null) && (this.dataObserver != null))
        {
            this.adapter.unregisterDataSetObserver(this.dataObserver);
            this.dataObserver = null;
        }
        this.removeAllViewsInLayout();
        this.invalidate();

        // A count of 0 makes the next layout rebuild every child for the new adapter.
        this.previousCount = 0;
        this.adapter = adapter;

        if (this.adapter != null)
        {
            this.itemCount = this.adapter.getCount();
            this.dataObserver = new AdapterObserver();
            this.adapter.registerDataSetObserver(this.dataObserver);
        }

        this.requestLayout();
    }

    private AdapterView.OnItemClickListener itemClickListener;

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public final void drop()
    {
        // Ends a drag from code as cancelled, so a dropped item is also reported as clicked.
        endDrag(true);
    }

    public final void setItems(ArrayList<AddItem> effectItems)
    {
        // endDrag reorders this list in place.
        items = effectItems;
    }

    /**
     * Takes the adapter's items again: all children are rebuilt on the next layout.
     */
    public final void updateChildren()
    {
        // Only marks the grid for a rebuild; nothing is laid out until the next layout pass, which
        // updateLayout requests.
        previousCount = 0;
        itemCount = adapter != null ? adapter.getCount() : 0;
    }

    public final void updateLayout()
    {
        requestLayout();
        invalidate();
    }

    /**
     * Each callback sets previousCount to 0 so the next layout recreates every child; onChanged
     * also refreshes itemCount, while onInvalidated keeps the old count.
     */
    final class AdapterObserver extends DataSetObserver
    {
        @Override
        public final void onChanged()
        {
            previousCount = 0;
            itemCount = adapter.getCount();
            requestLayout();
        }

        @Override
        public final void onInvalidated()
        {
            previousCount = 0;
            requestLayout();
        }
    }

    /**
     * Holds one adapter view inset by offsetX and offsetY at itemWidth by itemHeight, ignoring the
     * bounds it is given. Its onTouchEvent returns false, so touches fall through to the grid's
     * own onTouchEvent.
     */
    private final class ItemWrapper extends ViewGroup
    {
        private View content;

        public ItemWrapper(Context context, View content)
        {
            super(context);
            this.content = content;
            addView(this.content);
        }

        public final View getContent()
        {
            return content;
        }

        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b)
        {
            this.content.layout(offsetX, offsetY, itemWidth + offsetX, itemHeight + offsetY);
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    }


    /**
     * 基于ListAdapter的DragAdapter拖动数据适配器
     */
    public interface DragAdapter extends ListAdapter
    {
        /**
         * Receives the index where the dragged item ended, after the child views have been
         * reordered.
         */
        void onItemDropped(int index);

        int getPageCount();

        /**
         * Called before the views are reordered; toPosition is already the item's final index,
         * since dragTo lowers it by one on forward moves.
         */
        void onItemMoved(int fromPostion, int toPosition);
    }
}
