/*
 * Gathers the Android resource ids used by the SDK's views and screens into nested classes grouped
 * by resource kind, so code refers to ResourceIds rather than to R directly. Each constant is read
 * straight from R, or in one case from android.R. Some constants in different groups hold the same
 * id, so renaming or removing a resource affects every constant that points to it.
 */
package com.rd.xpkuisdk;

/**
 * The resource ids the SDK's views and screens read, by role; each is an R id of src/main/res.
 */
public final class ResourceIds {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private ResourceIds() {
    }

    /**
     * These animation ids share the R.anim namespace with AnimationIds, so a name must be unique
     * across both groups.
     */
    public static final class AnimIds {
        public static final int coverBottomOpen = R.anim.rd_cover_bottom_open;
        public static final int coverTopOpen = R.anim.rd_cover_top_open;
        public static final int switchCameraIn = R.anim.rd_switch_camera_in;
        public static final int switchCameraOut = R.anim.rd_switch_camera_out;
    }

    /**
     * A second group of animation ids taken from the same R.anim namespace as AnimIds.
     */
    public static final class AnimationIds {
        public static final int panelIn = R.anim.rd_panel_in;
    }

    /**
     * Color resource ids; callers resolve them to actual colors through the Resources of a
     * Context.
     */
    public static final class ColorIds {
        public static final int autoViewText = R.color.rd_auto_view_text;
        public static final int buttonBackground = R.color.rd_button_background;
        public static final int cameraHolderMask = R.color.rd_camera_holder_mask;
        public static final int chartGrid = R.color.rd_chart_grid;
        public static final int chartLine = R.color.rd_chart_line;
        public static final int checkedBorder = R.color.rd_checked_border;
        public static final int disabledText = R.color.rd_disabled_text;
        public static final int dragItemBackground = R.color.rd_drag_item_background;
        public static final int dragItemGradientEnd = R.color.rd_drag_item_gradient_end;
        public static final int dragItemGradientStart = R.color.rd_drag_item_gradient_start;
        public static final int dragItemHighlight = R.color.rd_drag_item_highlight;
        public static final int dragItemSelectorBackground = R.color.rd_drag_item_selector_background;
        public static final int dragItemText = R.color.rd_drag_item_text;
        public static final int gradientEnd = R.color.rd_gradient_end;
        public static final int gradientStart = R.color.rd_gradient_start;
        public static final int highlight = R.color.rd_highlight;
        public static final int highlightText = R.color.rd_highlight_text;
        public static final int indicator = R.color.rd_indicator;
        public static final int marker = R.color.rd_marker;
        public static final int numItemColor = R.color.rd_num_item_color;
        public static final int primaryText = R.color.rd_primary_text;
        public static final int progressTextColor = R.color.rd_progress_text_color;
        public static final int progressTrackColor = R.color.rd_progress_track_color;
        /**
         * The range_ names hold separate color resources, not variants of the camel-case names
         * above them.
         */
        public static final int range_progress = R.color.rd_range_progress;
        public static final int range_selection = R.color.rd_range_selection;
        public static final int range_tick = R.color.rd_range_tick;
        public static final int range_track = R.color.rd_range_track;
        public static final int seekBarDotColor = R.color.rd_seek_bar_dot_color;
        public static final int segmentRecorded = R.color.rd_segment_recorded;
        public static final int segmentSelected = R.color.rd_segment_selected;
        public static final int selectedTrackColor = R.color.rd_selected_track_color;
        public static final int squareTextBackground = R.color.rd_square_text_background;
        public static final int thumbTextColor = R.color.rd_thumb_text_color;
        public static final int thumbnailBorder = R.color.rd_thumbnail_border;
        public static final int timelineIndicator = R.color.rd_timeline_indicator;
        public static final int titleBarBackground = R.color.rd_title_bar_background;
        public static final int trackColor = R.color.rd_track_color;
    }

    /**
     * Dimension resource ids; their pixel values come from Resources, for example
     * getDimensionPixelSize, and so depend on the screen density.
     */
    public static final class DimenIds {
        public static final int autoViewTextSize = R.dimen.rd_auto_view_text_size;
        public static final int dragItemSelectedTextSize = R.dimen.rd_drag_item_selected_text_size;
        public static final int dragItemTextSize = R.dimen.rd_drag_item_text_size;
        public static final int hintTextSize = R.dimen.rd_hint_text_size;
        public static final int labelTextSize = R.dimen.rd_label_text_size;
        public static final int markerRadius = R.dimen.rd_marker_radius;
        public static final int progressTextSize = R.dimen.rd_progress_text_size;
        public static final int progressWidth = R.dimen.rd_progress_width;
        public static final int rangeSeekBarHeight = R.dimen.rd_range_seek_bar_height;
        public static final int rangeThumbHeight = R.dimen.rd_range_thumb_height;
        public static final int rangeThumbWidth = R.dimen.rd_range_thumb_width;
        /**
         * The range_ dimensions are resources of their own, separate from rangeSeekBarHeight,
         * rangeThumbHeight and rangeThumbWidth.
         */
        public static final int range_bar_inset = R.dimen.rd_range_bar_inset;
        public static final int range_bar_offset = R.dimen.rd_range_bar_offset;
        public static final int range_horizontal_padding = R.dimen.rd_range_horizontal_padding;
        public static final int range_progress_width = R.dimen.rd_range_progress_width;
        public static final int range_tick_radius = R.dimen.rd_range_tick_radius;
        public static final int range_unit_size = R.dimen.rd_range_unit_size;
        public static final int seekBarDotRadius = R.dimen.rd_seek_bar_dot_radius;
        public static final int speedTextSize = R.dimen.rd_speed_text_size;
        public static final int squareTextSize = R.dimen.rd_square_text_size;
        public static final int thumbTextSize = R.dimen.rd_thumb_text_size;
        public static final int thumbnailHeight = R.dimen.rd_thumbnail_height;
        public static final int thumbnailHeightFullScreen = R.dimen.rd_thumbnail_height_full_screen;
        public static final int timelineTextSize = R.dimen.rd_timeline_text_size;
        public static final int trackMargin = R.dimen.rd_track_margin;
    }

    /**
     * Drawable resource ids; CameraItemAdapter puts filterIcon on every item of the camera's
     * filter strip.
     */
    public static final class DrawableIds {
        public static final int filterIcon = R.drawable.rd_filter_icon;
        public static final int addButtonFull = R.drawable.rd_add_button_full;
        public static final int addButtonHalf = R.drawable.rd_add_button_half;
        public static final int addTileSelected = R.drawable.rd_add_tile_selected;
        public static final int addTileTrailingIcon = R.drawable.rd_add_tile_trailing_icon;
        public static final int addTileUnselected = R.drawable.rd_add_tile_unselected;
        public static final int autoViewArrowDown = R.drawable.rd_auto_view_arrow_down;
        public static final int autoViewArrowUp = R.drawable.rd_auto_view_arrow_up;
        public static final int autoViewBackground = R.drawable.rd_auto_view_background;
        public static final int btnRecordStop = R.drawable.rd_btn_record_stop;
        public static final int btnRecordVideo = R.drawable.rd_btn_record_video;
        public static final int btnTakePhoto = R.drawable.rd_btn_take_photo;
        public static final int cameraBack = R.drawable.rd_camera_back;
        public static final int cameraFront = R.drawable.rd_camera_front;
        public static final int cameraHolderFrame = R.drawable.rd_camera_holder_frame;
        public static final int dashedFrame = R.drawable.rd_dashed_frame;
        public static final int flashButton = R.drawable.rd_flash_button;
        public static final int flashDisabled = R.drawable.rd_flash_disabled;
        public static final int handLine = R.drawable.rd_hand_line;
        /**
         * ic_pause and ic_play are separate drawables from pauseIcon and playIcon, so changing one
         * pair does not change the other.
         */
        public static final int ic_pause = R.drawable.rd_ic_pause;
        public static final int ic_play = R.drawable.rd_ic_play;
        public static final int itemStateAlternate = R.drawable.rd_item_state_alternate;
        public static final int itemStateDefault = R.drawable.rd_item_state_default;
        public static final int modeSwitchButton = R.drawable.rd_mode_switch_button;
        public static final int numItemBadge = R.drawable.rd_num_item_badge;
        public static final int pauseIcon = R.drawable.rd_pause_icon;
        public static final int pausedIndicator = R.drawable.rd_paused_indicator;
        public static final int playIcon = R.drawable.rd_play_icon;
        public static final int playingIndicator = R.drawable.rd_playing_indicator;
        public static final int rangeThumb = R.drawable.rd_range_thumb;
        public static final int range_bubble = R.drawable.rd_range_bubble;
        public static final int range_single_thumb = R.drawable.rd_range_single_thumb;
        public static final int range_thumb_left = R.drawable.rd_range_thumb_left;
        public static final int range_thumb_left_active = R.drawable.rd_range_thumb_left_active;
        public static final int range_thumb_right = R.drawable.rd_range_thumb_right;
        public static final int range_thumb_right_active = R.drawable.rd_range_thumb_right_active;
        public static final int resetEnabledText = R.drawable.rd_reset_enabled_text;
        public static final int thumbBackground = R.drawable.rd_thumb_background;
        public static final int thumbMarker = R.drawable.rd_thumb_marker;
        public static final int timelineIndicator = R.drawable.rd_timeline_indicator;
        /**
         * The transitionBadge ids are individual constants, not an array, so code that picks one
         * by number has to map the number to a constant itself.
         */
        public static final int transitionBadge0 = R.drawable.rd_transition_badge0;
        public static final int transitionBadge1 = R.drawable.rd_transition_badge1;
        public static final int transitionBadge10 = R.drawable.rd_transition_badge10;
        public static final int transitionBadge2 = R.drawable.rd_transition_badge2;
        public static final int transitionBadge3 = R.drawable.rd_transition_badge3;
        public static final int transitionBadge4 = R.drawable.rd_transition_badge4;
        public static final int transitionBadge5 = R.drawable.rd_transition_badge5;
        public static final int transitionBadge6 = R.drawable.rd_transition_badge6;
        public static final int transitionBadge7 = R.drawable.rd_transition_badge7;
        public static final int transitionBadge8 = R.drawable.rd_transition_badge8;
        public static final int transitionBadge9 = R.drawable.rd_transition_badge9;
        public static final int transitionNormal = R.drawable.rd_transition_normal;
        public static final int transitionSelected = R.drawable.rd_transition_selected;
        public static final int webProgressDrawable = R.drawable.rd_web_progress_drawable;
    }

    /**
     * View ids found in the add-tile layout, the item rows and the edit panel; IdRes.menuLayout
     * and ViewIds.menuLayout hold the same id.
     */
    public static final class IdRes {
        public static final int addTileBadge = R.id.addTileBadge;
        public static final int addTileIcon = R.id.addTileIcon;
        public static final int addTileSelection = R.id.addTileSelection;
        public static final int addTileTrailing = R.id.addTileTrailing;
        public static final int editPanel = R.id.editPanel;
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int itemContainer = R.id.itemContainer;
        public static final int itemIcon = R.id.itemIcon;
        public static final int itemLabel = R.id.itemLabel;
        public static final int itemState = R.id.itemState;
        public static final int lowerLayout = R.id.lowerLayout;
        public static final int menuLayout = R.id.menuLayout;
        public static final int panelToggle = R.id.panelToggle;
        public static final int subtitleAnchor = R.id.subtitleAnchor;
    }

    /**
     * Holds only the layout for the media intercept screen; the other layouts are in LayoutRes.
     */
    public static final class LayoutIds {
        public static final int activity_intercept_media = R.layout.rd_activity_intercept_media;
    }

    /**
     * Layout ids for screens and list rows that are passed to setContentView or to an inflater.
     */
    public static final class LayoutRes {
        public static final int activityVideoEdit = R.layout.rd_activity_video_edit;
        public static final int activityCropRotateMirror = R.layout.rd_activity_crop_rotate_mirror;
        public static final int activityImageDuration = R.layout.rd_activity_image_duration;
        public static final int activityLiveCamera = R.layout.rd_activity_live_camera;
        public static final int addTile = R.layout.rd_add_tile;
        public static final int cameraListItem = R.layout.rd_camera_list_item;
    }

    /**
     * String ids; export_failed here and StringRes.exportFailed hold the same string, so editing
     * the text changes both.
     */
    public static final class StringIds {
        public static final int appName = R.string.rd_app_name;
        public static final int cropLabel = R.string.rd_crop_label;
        public static final int cropModeFree = R.string.rd_crop_mode_free;
        public static final int cropModeOriginal = R.string.rd_crop_mode_original;
        public static final int cropModeSquare = R.string.rd_crop_mode_square;
        public static final int cropRotateMirrorTitle = R.string.rd_crop_rotate_mirror_title;
        public static final int export_failed = R.string.rd_export_failed;
        public static final int export_failed_281 = R.string.rd_export_failed_281;
        public static final int imageDurationTitle = R.string.rd_image_duration_title;
        public static final int intercept_page_title = R.string.rd_intercept_page_title;
        public static final int livecameraPageName = R.string.rd_livecamera_page_name;
        public static final int recordTooShort = R.string.rd_record_too_short;
        public static final int recorderStartFailed = R.string.rd_recorder_start_failed;
        public static final int savePictureFailed = R.string.rd_save_picture_failed;
        public static final int savePictureSuccess = R.string.rd_save_picture_success;
        public static final int saveVideoFailed = R.string.rd_save_video_failed;
        public static final int saveVideoSuccess = R.string.rd_save_video_success;
        public static final int saving_video = R.string.rd_saving_video;
        public static final int screenLockedHint = R.string.rd_screen_locked_hint;
        public static final int storageUnavailable = R.string.rd_storage_unavailable;
    }

    /**
     * A second set of string ids that also includes the export failure message.
     */
    public static final class StringRes {
        public static final int exportBufferError = R.string.rd_export_buffer_error;
        public static final int exportFailed = R.string.rd_export_failed;
        public static final int exporting = R.string.rd_exporting;
        public static final int reversingVideo = R.string.rd_reversing_video;
        public static final int transitionDefault = R.string.rd_transition_default;
    }

    /**
     * The only constant taken from android.R: a theme attribute, passed as the default style
     * attribute when building a horizontal ProgressBar, not a resource of this module.
     */
    public static final class StyleIds {
        public static final int progressBarStyle = android.R.attr.progressBarStyleHorizontal;
    }

    /**
     * The int[] arrays are the attribute sets passed to obtainStyledAttributes, and each int is an
     * index into the TypedArray that call returns. An index is only valid with its own array, so
     * CircleProgressBar_progressDrawable must be used with CircleProgressBar.
     */
    public static final class Styleable {
        public static final int[] CircleProgressBar = R.styleable.rd_CircleProgressBar;
        /**
         * Several indices name platform attributes such as android:indeterminate, so layouts set
         * them with the android: prefix.
         */
        public static final int CircleProgressBar_indeterminate = R.styleable.rd_CircleProgressBar_android_indeterminate;
        public static final int CircleProgressBar_indeterminateDrawable = R.styleable.rd_CircleProgressBar_android_indeterminateDrawable;
        public static final int CircleProgressBar_progressDrawable = R.styleable.rd_CircleProgressBar_android_progressDrawable;
        public static final int[] DragItemScrollView = R.styleable.rd_DragItemScrollView;
        public static final int DragItemScrollView_items = R.styleable.rd_DragItemScrollView_android_entries;
        public static final int[] SquareView = R.styleable.rd_SquareView;
        public static final int SquareView_fillColor = R.styleable.rd_SquareView_android_fillColor;
        public static final int SquareView_text = R.styleable.rd_SquareView_android_text;
        public static final int[] rangeSeekBar = R.styleable.rd_RangeSeekBar;
        /**
         * rangeSeekBarCompact indexes an attribute declared by this module rather than a platform
         * one.
         */
        public static final int rangeSeekBarCompact = R.styleable.rd_RangeSeekBar_rdCompact;
    }

    /**
     * View ids read with findViewById. Names that differ only in style, such as cancelButton and
     * cancel_button or playbackView and playback_view, are distinct ids, so a lookup finds a view
     * only when the layout declares that exact id.
     */
    public static final class ViewIds {
        public static final int applyToAllButton = R.id.applyToAllButton;
        public static final int bottom_preview_frame = R.id.bottom_preview_frame;
        public static final int btnBack = R.id.btnBack;
        public static final int btnCancelRecord = R.id.btnCancelRecord;
        public static final int btnClose = R.id.btnClose;
        public static final int btnConfirmRecord = R.id.btnConfirmRecord;
        public static final int btnDoneRect = R.id.btnDoneRect;
        public static final int btnExit = R.id.btnExit;
        /**
         * Controls with a Rect, Square, SideLeft or SideRight suffix each have their own id, so
         * code that changes one control must handle every id that belongs to it.
         */
        public static final int btnFacingRect = R.id.btnFacingRect;
        public static final int btnFacingSideLeft = R.id.btnFacingSideLeft;
        public static final int btnFacingSideRight = R.id.btnFacingSideRight;
        public static final int btnFacingSquare = R.id.btnFacingSquare;
        public static final int btnFilterRect = R.id.btnFilterRect;
        public static final int btnFilterSquare = R.id.btnFilterSquare;
        public static final int btnFlashRect = R.id.btnFlashRect;
        public static final int btnFlashSideLeft = R.id.btnFlashSideLeft;
        public static final int btnFlashSideRight = R.id.btnFlashSideRight;
        public static final int btnFlashSquare = R.id.btnFlashSquare;
        public static final int btnLock = R.id.btnLock;
        public static final int btnMenuRect = R.id.btnMenuRect;
        public static final int btnMenuSquare = R.id.btnMenuSquare;
        public static final int btnModeSwitch = R.id.btnModeSwitch;
        public static final int btnModeSwitchSideLeft = R.id.btnModeSwitchSideLeft;
        public static final int btnModeSwitchSideRight = R.id.btnModeSwitchSideRight;
        public static final int btnModeSwitchTop = R.id.btnModeSwitchTop;
        public static final int btnNextRect = R.id.btnNextRect;
        public static final int btnNextSideLeft = R.id.btnNextSideLeft;
        public static final int btnNextSideRight = R.id.btnNextSideRight;
        public static final int btnNextSquare = R.id.btnNextSquare;
        public static final int btnPhotoModeRect = R.id.btnPhotoModeRect;
        public static final int btnPhotoModeSquare = R.id.btnPhotoModeSquare;
        public static final int btnRecordRect = R.id.btnRecordRect;
        public static final int btnRecordSquare = R.id.btnRecordSquare;
        public static final int btnSettings = R.id.btnSettings;
        public static final int btnSettingsSideLeft = R.id.btnSettingsSideLeft;
        public static final int btnSettingsSideRight = R.id.btnSettingsSideRight;
        public static final int btnTimerRect = R.id.btnTimerRect;
        public static final int btnTimerSideLeft = R.id.btnTimerSideLeft;
        public static final int btnTimerSideRight = R.id.btnTimerSideRight;
        public static final int btnTimerSquare = R.id.btnTimerSquare;
        public static final int btnTopAction = R.id.btnTopAction;
        public static final int btnUndoRect = R.id.btnUndoRect;
        public static final int btnUndoSquare = R.id.btnUndoSquare;
        public static final int cancelButton = R.id.cancelButton;
        public static final int cancel_button = R.id.cancel_button;
        public static final int cancel_view = R.id.cancel_view;
        public static final int confirmButton = R.id.confirmButton;
        public static final int confirm_button = R.id.confirm_button;
        public static final int confirm_view = R.id.confirm_view;
        public static final int countdownText = R.id.countdownText;
        public static final int coverBottom = R.id.coverBottom;
        public static final int coverTop = R.id.coverTop;
        public static final int cropHintView = R.id.cropHintView;
        public static final int cropRatioButton = R.id.cropRatioButton;
        public static final int cropView = R.id.cropView;
        public static final int drag_time_text = R.id.drag_time_text;
        public static final int durationBarRect = R.id.durationBarRect;
        public static final int durationBarSquare = R.id.durationBarSquare;
        public static final int durationScrollView = R.id.durationScrollView;
        public static final int durationText = R.id.durationText;
        public static final int duration_text = R.id.duration_text;
        public static final int end_time_text = R.id.end_time_text;
        public static final int filterList = R.id.filterList;
        public static final int filterPanel = R.id.filterPanel;
        public static final int flipButton = R.id.flipButton;
        public static final int floatingPanel = R.id.floatingPanel;
        public static final int hint_layout = R.id.hint_layout;
        public static final int indicatorRect = R.id.indicatorRect;
        public static final int indicatorSquare = R.id.indicatorSquare;
        public static final int landscapeOnlyExtraView = R.id.landscapeOnlyExtraView;
        public static final int landscapeOnlyView = R.id.landscapeOnlyView;
        public static final int landscapePanel = R.id.landscapePanel;
        public static final int landscape_bar = R.id.landscape_bar;
        public static final int leftBottomPanel = R.id.leftBottomPanel;
        /**
         * Holds the same id as IdRes.menuLayout.
         */
        public static final int menuLayout = R.id.menuLayout;
        public static final int mirrorButton = R.id.mirrorButton;
        public static final int modeBarRect = R.id.modeBarRect;
        public static final int modeBarSquare = R.id.modeBarSquare;
        public static final int offset_text = R.id.offset_text;
        public static final int photoTabLineRect = R.id.photoTabLineRect;
        public static final int photoTabLineSquare = R.id.photoTabLineSquare;
        public static final int photoTabRect = R.id.photoTabRect;
        public static final int photoTabSquare = R.id.photoTabSquare;
        public static final int photoTabTitleRect = R.id.photoTabTitleRect;
        public static final int photoTabTitleSquare = R.id.photoTabTitleSquare;
        public static final int playButton = R.id.playButton;
        public static final int play_button = R.id.play_button;
        public static final int playbackView = R.id.playbackView;
        public static final int playback_view = R.id.playback_view;
        public static final int previewContainer = R.id.previewContainer;
        public static final int previewFrame = R.id.previewFrame;
        public static final int previewRect = R.id.previewRect;
        public static final int previewSquare = R.id.previewSquare;
        public static final int preview_frame = R.id.preview_frame;
        public static final int progress_view = R.id.progress_view;
        public static final int range_seekbar = R.id.range_seekbar;
        public static final int recordPanel = R.id.recordPanel;
        public static final int rectModeView = R.id.rectModeView;
        public static final int rectStrip = R.id.rectStrip;
        public static final int rectTimeLabel = R.id.rectTimeLabel;
        public static final int rectTouchView = R.id.rectTouchView;
        public static final int resetText = R.id.resetText;
        public static final int rightBottomPanel = R.id.rightBottomPanel;
        public static final int rotateButton = R.id.rotateButton;
        public static final int saveButton = R.id.saveButton;
        public static final int seekBar = R.id.seekBar;
        public static final int sideBarLeft = R.id.sideBarLeft;
        public static final int sideBarRight = R.id.sideBarRight;
        public static final int smallButtonPanel = R.id.smallButtonPanel;
        public static final int squareModeView = R.id.squareModeView;
        public static final int squareStrip = R.id.squareStrip;
        public static final int squareTimeLabel = R.id.squareTimeLabel;
        public static final int squareTouchView = R.id.squareTouchView;
        public static final int start_time_text = R.id.start_time_text;
        public static final int thumbnail_view = R.id.thumbnail_view;
        public static final int titleBar = R.id.titleBar;
        public static final int titleText = R.id.titleText;
        public static final int title_bar = R.id.title_bar;
        public static final int title_text = R.id.title_text;
        public static final int topBar = R.id.topBar;
        public static final int topCenterLeftPanel = R.id.topCenterLeftPanel;
        public static final int topCenterRightPanel = R.id.topCenterRightPanel;
        public static final int topLeftPanel = R.id.topLeftPanel;
        public static final int topRightPanel = R.id.topRightPanel;
        public static final int touchOverlay = R.id.touchOverlay;
        public static final int videoPreviewFrame = R.id.videoPreviewFrame;
        /**
         * The video tab ids mirror the photo tab ids above, with a Rect and a Square id for each
         * part.
         */
        public static final int videoTabLineRect = R.id.videoTabLineRect;
        public static final int videoTabLineSquare = R.id.videoTabLineSquare;
        public static final int videoTabRect = R.id.videoTabRect;
        public static final int videoTabSquare = R.id.videoTabSquare;
        public static final int videoTabTitleRect = R.id.videoTabTitleRect;
        public static final int videoTabTitleSquare = R.id.videoTabTitleSquare;
    }
}
