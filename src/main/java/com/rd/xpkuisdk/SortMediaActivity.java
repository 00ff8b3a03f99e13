/*
 * Lets the user reorder, delete and append media items in a draggable grid, then returns the
 * edited lists to the caller. Three lists arrive as intent extras and are edited at the same
 * index: media objects, their editable VideoOb records and AddItem entries. The adapter holds the
 * same media plus a trailing null entry used as the add tile. Taps either select an item or open
 * an album, and long presses start a floating DraggedView whose moves are forwarded to the grid.
 * New media come back through onActivityResult or a broadcast and are inserted after the selected
 * item, and Done hands the adapter order back with RESULT_OK.
 */
package com.rd.xpkuisdk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.adapter.MediaListAdapter;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.ImageUtils;
import com.rd.xpkuisdk.model.ExtPicInfo;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.DraggedTrashLayout;
import com.rd.xpkuisdk.ui.DraggedView;
import com.rd.xpkuisdk.ui.ExtListItemView;
import com.rd.xpkuisdk.ui.PriviewLayout;
import com.rd.xpkuisdk.ui.PriviewLinearLayout;

import java.util.ArrayList;

/**
 * 编辑多张资源的顺序
 */
public class SortMediaActivity extends BaseActivity {

	/** 标识是否横屏 */
	private boolean isLandscape;
	/** 大拖动 */
	private DraggedView draggedView;
	/** 回收view */
	private DraggedTrashLayout trashLayout;
	/** 预览view */
	private PriviewLinearLayout previewLinearLayout;
	/** 预览父布局 */
	private PriviewLayout previewLayout;

	/** 拖动项目，点击项目的布局 */
	private DraggableGridView gridView;
	/** 素材列表 */
	private ArrayList<MediaObject> mediaList;
	/** 素材的adapter */
	private MediaListAdapter mediaAdapter;
	/** 可编辑的素材信息列表 */
	private ArrayList<VideoOb> videoObList = null;
	/** 选取下的编辑和素材项目 */
	private ArrayList<AddItem> addItemList = null;
	/** 当前选择的项目(素材) */
	private int selectedIndex;

	/** 选择素材窗口的请求码 */
	private final int REQUEST_EDITOR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = getString(R.string.title_media_sort);
		setContentView(R.layout.activity_sort_media);

		// 屏幕横竖屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}

		// The extra is used without a null check, so the caller must always supply it;
		// ArrayList.remove(null) drops only the first null element.
		mediaList = getIntent().getParcelableArrayListExtra("sort_media_list");
		mediaList.remove(null);
		// 获取传入的项目(素材) 可编辑项目信息的集合
		videoObList = getIntent().getParcelableArrayListExtra("sort_meidaob_list");
		// 获取传入的选取下（素材或特效）的信息集合
		addItemList = getIntent().getParcelableArrayListExtra("sort_additem_list");

		mediaAdapter = new MediaListAdapter(this, getLayoutInflater());
		// Only non-null media reach the adapter, so adapter positions line up with the real items.
		for (int i = 0; i < mediaList.size(); i++) {
			MediaObject mMediaObject = mediaList.get(i);
			if (mMediaObject != null)
				mediaAdapter.addItem(mMediaObject);
		}
		// This null entry is the add tile, and several callbacks treat position getCount() - 1 as
		// that tile, so it must stay last.
		mediaAdapter.addItem(null);

		mediaAdapter.setOnItemActionListener(adapterListener);
		// selectedIndex is 0 by field default, so the adapter selection and the field start out
		// matching.
		mediaAdapter.setSelection(0);
		mediaAdapter.refresh();

		// 注册广播 自定义相册添加媒体素材会用到
		IntentFilter mediaAddFilter = new IntentFilter("自定义相册");
		// Paired with unregisterReceiver in onDestroy; the receiver inserts media chosen in a
		// custom album.
		registerReceiver(mediaAddReceiver, mediaAddFilter);

		// 竖屏时设置标题栏，横屏不需要
		if (!isLandscape) {
			// 设置标题背景颜色
			findViewById(R.id.title_root).setBackgroundResource(R.color.color_title_bk);
			// 竖屏时隐藏该视图
			findViewById(R.id.portrait_hidden_view).setVisibility(View.INVISIBLE);
			// 设置标题文字
			((TextView) findViewById(R.id.title_text)).setText(pageName);
		}

		gridView = (DraggableGridView) findViewById(R.id.dragableGrid);
		// 素材布局的拖动监听
		gridView.setDragListener(dragListener);
		// 素材布局的点击监听
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setItemSizeRes(R.dimen.sort_media_item_size, R.dimen.sort_media_item_size);
		// The adapter is attached before updateChildren and updateLayout so the grid builds its
		// children from it.
		gridView.setAdapter(mediaAdapter);
		// 刷新更新数据
		gridView.updateChildren();
		gridView.updateLayout();

		previewLayout = (PriviewLayout) findViewById(R.id.sort_preview_layout);
		previewLinearLayout = (PriviewLinearLayout) previewLayout.findViewById(R.id.preview_panel);
		// 回收view
		trashLayout = (DraggedTrashLayout) previewLayout.findViewById(R.id.transfer_trash_layout);
		// 预览拖动view
		draggedView = (DraggedView) previewLayout.findViewById(R.id.transfer_line);

		// 刷新素材选择的索引
		refreshAddItemIndexes();

		// AddItem orders are set to 0..n-1 just above, before the grid receives the list.
		gridView.setItems(addItemList);
	}

	/** 素材布局的点击监听 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// The last position is the add tile: it opens either the custom album, whose results
		// arrive through mediaAddReceiver, or SelectMediaActivity, whose results arrive in
		// onActivityResult. Any other tap only records selectedIndex, which later inserts and
		// deletes rely on.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 当前项是添加图标
			if (position == mediaAdapter.getCount() - 1) {
				if (SdkEntry.getInstance().getEditConfig().useCustomAlbum) {
					AlbumLauncher.getInstance().openMediaAlbum(SortMediaActivity.this);
				} else {
					// 跳转到选择素材窗口
					Intent mIntent = new Intent(SortMediaActivity.this, SelectMediaActivity.class);
					mIntent.putExtra("追加资源", true);
					startActivityForResult(mIntent, REQUEST_EDITOR);
				}
				// 点击到其他素材项
			} else {
				// 记录选择的是那一项
				selectedIndex = position;
				// 滚动选择素材
				mediaAdapter.setSelection(position);
			}
		}
	};

	/** 对应素材列表的adaper */
	private MediaListAdapter.OnItemActionListener adapterListener = new MediaListAdapter.OnItemActionListener() {

		// The count includes the add tile, so 2 means one real item is left; deletion is refused,
		// and the message depends on whether that item is a video. Otherwise the selected item is
		// removed from videoObList, the adapter, mediaList and addItemList, and the grid is
		// rebound.
		@Override
		public void onDeleteItem() {
			// 只剩一个素材时不允许删除，给出提示
			if (mediaAdapter.getCount() == 2) {
				MediaObject mMediaObject = mediaAdapter.getMediaObject(selectedIndex);
				int id = R.string.warn_project_mininum_media_item;
				if (mMediaObject instanceof VideoObject) {
					id = R.string.warn_project_mininum_item;
				}
				DialogHelper.showMessage(SortMediaActivity.this, null, getString(id), 0);
			} else {
				MediaObject mMediaObject = mediaAdapter.getMediaObject(selectedIndex);
				VideoOb tempVob = findVideoOb(mMediaObject);
				// 将对应的VideoOb从集合中移除
				videoObList.remove(tempVob);
				// 将素材在adapter中移除
				mediaAdapter.removeItem(mMediaObject);
				// 将素材在原始列表中移除
				mediaList.remove(selectedIndex);
				// 重新刷新素材列表
				gridView.setAdapter(mediaAdapter);
				// 将编辑在集合中移除
				addItemList.remove(selectedIndex);
				// 如果移除的位置，是大于列表总数减一，则刷新选择
				if (selectedIndex >= mediaAdapter.getCount() - 1) {
					// Selection moves back when the last real item was removed: with 4 items the
					// count is 5, deleting index 3 leaves a count of 4, 3 >= 3, so selectedIndex
					// becomes 2.
					selectedIndex = mediaAdapter.getCount() - 2;
				}
				// 重新刷新素材选取的索引
				refreshAddItemIndexes();
				// 滚动选中
				mediaAdapter.setSelection(selectedIndex);

			}
		}

		@Override
		public boolean isExtPic(int position) {
			// The VideoOb is found by media identity, and type 1 marks the item as an extended
			// picture.
			MediaObject currentObject = mediaAdapter.getMediaObject(position);
			VideoOb currentOb = findVideoOb(currentObject);
			if (currentOb.type == 1) {
				return true;
			}
			return false;
		}
	};

	/** 删除确认弹框的id */
	private final int DIALOG_DELETE = 1;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Undoes the registration made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		// 解除广播注册
		unregisterReceiver(mediaAddReceiver);
		super.onDestroy();
	}

	/**
	 * Finishing is posted to a Handler on the current thread, so it runs after the current event
	 * returns; any result must be set before calling this. overridePendingTransition(0, 0)
	 * suppresses the exit animation.
	 */
	@Override
	public void onBackPressed() {
		// 延迟执行
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// 退出
				SortMediaActivity.this.finish();
				SortMediaActivity.this.overridePendingTransition(0, 0);
			}
		});
	}

	/** 菜单点击监听 **/
	@Override
	public void clickView(View view) {
		// 返回
		if (view.getId() == R.id.back_button) {
			// 退出
			setResult(RESULT_CANCELED);
			// 调用退出方法
			onBackPressed();
		} else if (view.getId() == R.id.done) {
			// The adapter's list is the source of the returned order, because dragging changes
			// order in the grid and adapter.
			Intent intent = new Intent();
			ArrayList<MediaObject> tempObList = mediaAdapter.getMediaList();
			// Drops the trailing null add tile before the list is returned.
			tempObList.remove(tempObList.size() - 1);
			for (MediaObject object : tempObList) {
				object.resetSortWeight();
			}
			// 刷新素材选取的索引
			refreshAddItemIndexes();
			// 传出素材列表
			intent.putExtra("sort_media_list", tempObList);
			// 传出可编辑信息的列表
			intent.putExtra("sort_meidaob_list", videoObList);
			// 传出特效和素材编辑的集合
			intent.putExtra("sort_additem_list", addItemList);
			// 设置跳回的标记
			setResult(RESULT_OK, intent);
			// 调用退出方法
			onBackPressed();
		}
	}

	// 删除确认弹框
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_DELETE builds a dialog; any other id returns null.
		Dialog mDialog = null;
		switch (id) {
		case DIALOG_DELETE:
			mDialog = DialogHelper.createConfirmDialog(this, "", "是否删除此媒体项？", "否", new DialogInterface.OnClickListener() {

				// The negative button has no action of its own.
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}, "是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs the same removal and selection-adjusting steps as onDeleteItem, on
					// selectedIndex.
					MediaObject mMediaObject = mediaAdapter.getMediaObject(selectedIndex);
					VideoOb tempVob = findVideoOb(mMediaObject);
					// 将对应的VideoOb从集合中移除
					videoObList.remove(tempVob);
					// 将素材在adapter中移除
					mediaAdapter.removeItem(mMediaObject);
					// 将素材在原始列表中移除
					mediaList.remove(selectedIndex);
					// 重新刷新素材列表
					gridView.setAdapter(mediaAdapter);
					// 将编辑在集合中移除
					addItemList.remove(selectedIndex);
					// 如果移除的位置，是大于列表总数减一，则刷新选择
					if (selectedIndex >= mediaAdapter.getCount() - 1) {
						selectedIndex = mediaAdapter.getCount() - 2;
					}
					// 重新刷新素材选取的索引
					refreshAddItemIndexes();
					// 滚动选中
					mediaAdapter.setSelection(selectedIndex);
				}
			});
			break;
		default:
			break;
		}
		return mDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to REQUEST_EDITOR is handled.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EDITOR) {
				ArrayList<MediaObject> extMediaList = data.getParcelableArrayListExtra("extra_media_list");
				// 是否是扩展缩略图
				int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
				int size = extMediaList.size();
				// Items are inserted right after the selection in their returned order: with
				// selectedIndex 2 and three items, they land at 3, 4 and 5 in all four
				// collections.
				for (int i = 0; i < size; i++) {
					MediaObject extMediaOb = extMediaList.get(i);
					// 向素材列表集合中添加元素
					mediaList.add(selectedIndex + i + 1, extMediaOb);
					// 向素材列表中添加元素
					mediaAdapter.insertItem(selectedIndex + i + 1, extMediaOb);
					// 向编辑和素材选取集合中添加元素
					addItemList.add(selectedIndex + i + 1, new AddItem());
					if (isExtPic == 1) {
						// 是扩展缩略图
						// 带上是否是缩略图的扩展信息
						addVideoOb(selectedIndex + i + 1, extMediaOb, isExtPic, (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"));
					} else {
						// 非扩展缩略图，就让扩展信息为空
						addVideoOb(selectedIndex + i + 1, extMediaOb, isExtPic, null);
					}
				}
				// 刷新素材选取的索引
				refreshAddItemIndexes();
				// Rebinding and selection are posted to the grid's queue, so they run after this
				// callback returns.
				gridView.post(new Runnable() {

					@Override
					public void run() {
						// 重新刷新素材列表
						gridView.setAdapter(mediaAdapter);
						// 滚动选中
						mediaAdapter.setSelection(selectedIndex);
					}
				});
			}
		}
	}

	/** 添加要编辑的VideoOb项目 */
	private void addVideoOb(int position, MediaObject extObject, int isExtPic, ExtPicInfo mExtPicInfo) {
		// 调速过的速度值，默认时1
		float current_speed = 1.0F;
		// 是视频素材需要获取现有的速度
		if (extObject instanceof VideoObject) {
			// Only videos carry their own speed; other media keep the default of 1.
			current_speed = ((VideoObject) extObject).getSpeed();
		}
		// The three start/end pairs all copy the media's current clip range, and the last argument
		// is 0.
		videoObList.add(position, new VideoOb(extObject.getClipStart(), extObject.getClipEnd(), extObject.getClipStart(), extObject.getClipEnd(), extObject.getClipStart(), extObject.getClipEnd(), extObject, current_speed,
						isExtPic, mExtPicInfo, 0));
	}

	/** 通过素材查找VideoOb */
	private VideoOb findVideoOb(MediaObject object) {
		// Linear search comparing identities with ==; returns null when no VideoOb matches.
		int size = videoObList.size();
		for (int i = 0; i < size; i++) {
			VideoOb videoOb = videoObList.get(i);
			if (videoOb.media.getIdentity() == object.getIdentity()) {
				return videoOb;
			}
		}
		return null;
	}

	/** 按当前位置刷新各项的索引 */
	private void refreshAddItemIndexes() {
		// Sets each AddItem's order to its list position, so after any insert or delete the orders
		// run 0..size-1; call this after every change to addItemList.
		for (int i = 0; i < addItemList.size(); i++) {
			AddItem addItem = addItemList.get(i);
			addItem.setOrder(i);
		}
	}

	// 把排序结果保存到Intent
	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// Writes the current state into this activity's intent under the same keys onCreate reads,
		// stripping the add tile and resetting sort weights as Done does.
		ArrayList<MediaObject> tempObList = mediaAdapter.getMediaList();
		tempObList.remove(tempObList.size() - 1);
		for (MediaObject object : tempObList) {
			object.resetSortWeight();
		}
		// 刷新素材选取的索引
		refreshAddItemIndexes();
		// 传出素材列表
		getIntent().putExtra("sort_media_list", tempObList);
		// 传出可编辑信息的列表
		getIntent().putExtra("sort_meidaob_list", videoObList);
		// 传出特效和素材编辑的集合
		getIntent().putExtra("sort_additem_list", addItemList);
		// The state travels in the intent; the returned object is only the superclass value.
		return super.onRetainCustomNonConfigurationInstance();
	}

	/** 拖动监听 */
	private DraggableGridView.OnDragListener dragListener = new DraggableGridView.OnDragListener() {

		// The add tile cannot be dragged. For a real item, its thumbnail is scaled to the item
		// size plus 16 by 9 pixels, preview scrolling is frozen, the trash area is shown, and a
		// floating drag starts at the item's position relative to previewLayout: an item at screen
		// y 900 with the preview at 300 gives startY 600.
		@Override
		public void onDragStart(int index, View holderView) {
			// 如果长按的不是添加项，即开始拖动
			if (index != mediaAdapter.getCount() - 1) {
				// 清除拖动状态监听和移动监听
				draggedView.setDragStateListener(null);
				draggedView.setMoveListener(null);
				ExtListItemView content = (ExtListItemView) holderView.findViewById(R.id.list_view_item);
				if (content != null) {
					final Bitmap bitmap = ImageUtils.scaleBitmap(content.getThumbnail(), content.getWidth() + 16,
							content.getHeight() + 9);
					previewLinearLayout.setScrollEnabled(false);
					previewLayout.setChildTouchEnabled(true);
					if (bitmap != null) {
						// 设置拖动监听事件
						draggedView.setDragStateListener(dragEndListener);
						trashLayout.setVisibility(View.VISIBLE);
						final int[] viewLocation = new int[2];
						holderView.getLocationOnScreen(viewLocation);
						final int[] previewLocation = new int[2];
						previewLayout.getLocationOnScreen(previewLocation);
						final int startY = viewLocation[1] - previewLocation[1];
						draggedView.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The floating drag starts 50 ms later, with its state set to 0
								// before startDrag.
								draggedView.setState(0);
								draggedView.startDrag(bitmap, viewLocation[0], startY, viewLocation[0] + bitmap.getWidth(), startY + bitmap.getHeight());

							}
						}, 50);

						// 拖动过程中把位置交给网格处理
						draggedView.setMoveListener(new DraggedView.OnMoveListener() {

							@Override
							public void onMove(int x, int y) {
								// Each move of the floating view is passed to the grid so it can
								// follow the pointer.
								gridView.dragTo(x, y);
							}
						});
					}
					// The selection follows the long-pressed item even when no bitmap could be
					// made.
					mediaAdapter.setSelection(index);
				}
			}
		}

		@Override
		public void onDragEnd() {
			// gridView.drop is called from dragEndListener, not here.
			draggedView.endDrag();
		}

	};
	/** 拖动结束的Listener */
	private DraggedView.DragStateListener dragEndListener = new DraggedView.DragStateListener() {

		@Override
		public void onDragFinished() {
			// Reverses the onDragStart settings: hides the trash area and restores touch and
			// scroll handling before the grid drops the item.
			if (trashLayout.getVisibility() == View.VISIBLE) {
				trashLayout.setVisibility(View.GONE);
			}
			previewLayout.setChildTouchEnabled(false);
			previewLinearLayout.setScrollEnabled(true);
			previewLayout.post(new Runnable() {

				@Override
				public void run() {
					// Posted so the drop runs after the preview state has been restored.
					gridView.drop();
				}
			});
		}

		@Override
		public void onDragStarted() {
		}
	};

	private BroadcastReceiver mediaAddReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The broadcast is converted in three steps. Null paths and paths that
			// createMediaObject cannot turn into media are skipped, and the work is posted to the
			// grid's queue.
			if (TextUtils.equals(intent.getAction(), "自定义相册")) {
				final ArrayList<String> paths = intent.getStringArrayListExtra("媒体地址列表");
				final ArrayList<MediaObject> extMediaList = new ArrayList<MediaObject>();
				gridView.post(new Runnable() {

					@Override
					public void run() {
						for (String path : paths) {
							if (path != null) {
								MediaObject obj = EnhanceVideoEditor.createMediaObject(path);
								if (obj != null) {
									extMediaList.add(obj);
								}
							}
						}
						// Nothing is inserted when no path converts; otherwise items go after
						// selectedIndex exactly as in onActivityResult, with the extended-picture
						// flag 0.
						if (extMediaList.size() != 0) {
							int size = extMediaList.size();
							for (int i = 0; i < size; i++) {
								MediaObject extMediaOb = extMediaList.get(i);
								// 向素材列表集合中添加元素
								mediaList.add(selectedIndex + i + 1, extMediaOb);
								// 向素材列表中添加元素
								mediaAdapter.insertItem(selectedIndex + i + 1, extMediaOb);
								// 向编辑和素材选取集合中添加元素
								addItemList.add(selectedIndex + i + 1, new AddItem());
								// 非扩展缩略图
								addVideoOb(selectedIndex + i + 1, extMediaOb, 0, null);
							}
							// 刷新素材选取的索引
							refreshAddItemIndexes();
							// 重新刷新素材列表
							gridView.setAdapter(mediaAdapter);
							// 滚动选中
							mediaAdapter.setSelection(selectedIndex);

						}
					}
				});
			}
		}
	};
}
