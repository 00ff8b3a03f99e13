/*
 * Shows an editable sequence of Scene items, each drawn from the scene's first MediaObject with a
 * 1-based number, a duration, a type icon and a transition label between neighbouring scenes. The
 * adapter implements RecyclerMoveListener so a touch helper can reorder and remove entries. Moves
 * swap entries in mMediaList, while swipes and the delete button both go through onDeleteMedia. A
 * finished drag and each accepted deletion report the list through OnItemClickListener.onRefresh.
 * lastCheck marks one highlighted position and is shifted with moves and deletions so it stays on
 * the same scene.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.RecyclerMoveListener;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.ViewHolder> implements RecyclerMoveListener {

    /**
     * Index of the highlighted scene, or -1 for none; in onBindViewHolder it decides which row
     * shows the drag overlay.
     */
    private int lastCheck = -1;
    private final RequestManager requestManager;
    /**
     * Deletions are refused while the list holds this many scenes or fewer; a value of 0 or less
     * turns the limit off.
     */
    private int mediaMinNum = 2;
    private ArrayList<Scene> mMediaList = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Set when the touch helper enters drag state, so clearView knows a reorder may have happened
     * and needs to be reported.
     */
    private boolean drag = false;

    public SceneListAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_checked, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // These listeners capture the position at bind time. clearView and onDeleteMedia call
        // notifyDataSetChanged so every row is bound again and the captured positions match the
        // list after a move or removal.
        holder.mImageView.setOnClickListener(v -> {
            if (mListener != null)
                mListener.onItemClick(holder.mImageView, position, getItem(position));
        });
        Scene parse = getItem(position);
        // Only the first media object of a scene supplies its cover, duration and type.
        MediaObject mediaObject = parse.getAllMedia().get(0);
        holder.delete.setOnClickListener(v -> onDeleteMedia(position));

        // Shows the position as a 1-based number; for example, position 0 displays 1.
        holder.tvNum.setText(String.format(Locale.CHINA, "%d", position + 1));

        if (position == lastCheck) {
            holder.mFlDrag.setVisibility(View.VISIBLE);
        } else {
            holder.mFlDrag.setVisibility(View.GONE);
        }
        holder.tvDuration.setText(DateTimeUtils.stringForTimeSS(Utils.s2ms(mediaObject.getDuration()), true));
        // Videos get the video icon. Other media get the text icon when tagged with a VideoOb
        // whose isExtPic is 1, and the image icon otherwise, including when the tag is not a
        // VideoOb.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            holder.ivType.setImageResource(R.drawable.edit_item_video);
        } else {
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                if (((VideoOb) tag).isExtPic == 1) {
                    holder.ivType.setImageResource(R.drawable.edit_item_text);
                } else {
                    holder.ivType.setImageResource(R.drawable.edit_item_image);
                }
            } else {
                holder.ivType.setImageResource(R.drawable.edit_item_image);
            }

        }

        holder.mImageView.setBackground(null);
        setCover(holder.mImageView, mediaObject.getMediaPath());
        // The transition label sits between a scene and the next one, so the last row hides it;
        // with 3 scenes, rows 0 and 1 show it and row 2 does not.
        if (position >= mMediaList.size() - 1) {
            holder.mTvTransition.setVisibility(View.GONE);
        } else {
            holder.mTvTransition.setVisibility(View.VISIBLE);
        }
        Transition trans = getItem(position).getTransition();
        // A null transition clears the label text so a recycled row does not keep an old title.
        if (trans == null) {
            holder.mTvTransition.setText(null);
        } else {
            holder.mTvTransition.setText(trans.getTitle());
        }
        holder.mTvTransition.setOnClickListener(v -> onTransition(position));
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // lastCheck follows whichever swapped entry it pointed at. For example, with lastCheck 2,
        // moving 1 to 2 sets it to 1, and moving 2 to 3 sets it to 3.
        Collections.swap(mMediaList, fromPosition, toPosition);
        if (lastCheck == fromPosition) {
            lastCheck = toPosition;
        } else if (lastCheck == toPosition) {
            lastCheck = fromPosition;
        }
        // Only the move animation happens here; the full rebind and the onRefresh report wait
        // until clearView runs at the end of the drag.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemMoveUp(int dragPosition, int scrollPosistion) {

    }

    @Override
    public boolean onItemRemove(int position) {
        // Swipe-to-remove shares the minimum-count check and the listener report with the delete
        // button.
        onDeleteMedia(position);
        return true;
    }

    @Override
    public void clearView(@Nullable RecyclerView.ViewHolder viewHolder) {
        // Only a drag, not a swipe, sets this flag, so only a drag triggers the rebind and the
        // onRefresh report of the reordered list.
        if (drag) {
            notifyDataSetChanged();
            drag = false;
            if (mListener != null) {
                mListener.onRefresh(mMediaList);
            }
        }
        // Hides the overlay that onSelectedChanged showed.
        if (viewHolder != null) {
            ((ViewHolder) viewHolder).mFlDrag.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only drag state arms the refresh in clearView, but the overlay is shown for any selected
        // holder, including one being swiped.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            drag = true;
        }
        if (viewHolder != null) {
            ((ViewHolder) viewHolder).mFlDrag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    private void setCover(ImageView view, String path) {
        GlideUtils.setCover(requestManager, view, path, true,
                150, 150, 2, R.drawable.ve_default);
    }

    private void onDeleteMedia(int position) {
        // With the default minimum of 2, a two-scene list cannot shrink. The notify still rebinds
        // so that a swiped-away row is drawn back in place.
        if (mediaMinNum > 0 && mMediaList.size() <= mediaMinNum) {
            notifyDataSetChanged();
            return;
        }
        try {
            mMediaList.remove(position);
            // Keeps lastCheck on the same scene. Removing an earlier entry shifts it down by one,
            // and removing the checked entry clears it to -1; for example, lastCheck 3 with
            // position 1 removed becomes 2.
            if (position < lastCheck) {
                lastCheck--;
            } else if (position == lastCheck) {
                lastCheck = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onRefresh(mMediaList);
        }
    }

    private void onTransition(int position) {
        Scene scene = getItem(position);
        if (mListener != null) {
            mListener.onTransition(position, scene);
        }
    }

    /**
     * Sets the limit that onDeleteMedia checks; 0 or less lets every scene be deleted.
     */
    public void setMediaMinNum(int num) {
        mediaMinNum = num;
    }


    /**
     * Returns null for an index outside 0 to size-1 instead of throwing.
     */
    public Scene getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1)
            return mMediaList.get(position);
        return null;
    }

    /**
     * Skips the full rebind when the highlight does not change.
     */
    public void setCheck(int check) {
        if (check == lastCheck) return;
        this.lastCheck = check;
        notifyDataSetChanged();
    }

    public int getLastCheck() {
        return lastCheck;
    }

    /**
     * Copies the given scenes into the adapter's own list, so later changes to sourceList are not
     * seen; null or empty input leaves the adapter empty. lastCheck is left as it was.
     */
    public void addAll(List<Scene> sourceList) {
        mMediaList.clear();
        if (sourceList != null && sourceList.size() > 0) {
            mMediaList.addAll(sourceList);
        }
        notifyDataSetChanged();
    }

    /**
     * An index past the end makes set throw; that is only logged, and no rebind happens.
     */
    public void update(int index, Scene scene) {
        if (index >= 0 && scene != null) {
            try {
                mMediaList.set(index, scene);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clear() {
        if (mMediaList != null) {
            mMediaList.clear();
        } else {
            mMediaList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * onRefresh receives the adapter's own list object after a reorder or deletion.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Scene scene);

        void onRefresh(ArrayList<Scene> sources);

        void onTransition(int position, Scene scene);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mRlType;
        ImageView ivType;
        View delete;
        TextView tvDuration;
        TextView tvNum;
        ImageView mImageView;
        ExtTextView mTvTransition;
        FrameLayout mFlDrag;


        Object mTag;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mRlType = itemView.findViewById(R.id.rl_type);
            ivType = itemView.findViewById(R.id.ivItemType);
            delete = itemView.findViewById(R.id.part_delete);
            tvDuration = itemView.findViewById(R.id.item_duration);
            tvNum = itemView.findViewById(R.id.tv_media_num);
            mImageView = (ImageView) itemView.findViewById(R.id.cover);
            mFlDrag = itemView.findViewById(R.id.fl_drag);
            mTvTransition = itemView.findViewById(R.id.tvTransition);
        }


        public Object getTag() {
            return mTag;
        }

        public void setTag(Object tag) {
            mTag = tag;
        }
    }
}
