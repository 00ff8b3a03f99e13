/*
 * Drives native rendering for a GL view through a small state machine held in renderState.
 * onSurfaceCreated sets state 1, and the first onDrawFrame initialises native and moves to state
 * 2. State 2 computes clippedRect and the viewport from the view size, aspect ratio and layout
 * mode, then moves to state 5, where each frame is rendered. Native callbacks arrive through
 * postEventFromNative: they move the state back to 3 or 4, request renders, create
 * ExSurfaceTexture instances, deliver snapshots and post info messages to a Handler. clippedRect
 * also serves as the lock shared by the GL thread and the threads that change settings, so setting
 * changes land between frames.
 */
package com.alvaza.internal.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.internal.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 二次跨平台渲染器Renderer/SurfaceView(SurfaceTexture)/TextureView的渲染控制
 */
public final class SurfaceRenderer implements GL2ViewBase.Renderer {
	private static final String TAG = "AlvaZa(EditorRenderer)";
	/**
	 * GLES渲染信息：FPS
	 */
	public static final int RENDERER_INFO_FPS = 1;
	/**
	 * GLES渲染信息：首帧
	 */
	public static final int RENDERER_INFO_FIRST_FRAME = 2;
	/**
	 * 渲染器帧截图回调
	 */
	public interface SnapshotListener {
		/**
		 * 截图回调
		 *
		 * @param renderer
		 * @param b
		 */
		void onSnapshot(SurfaceRenderer renderer, Bitmap b);
	}

	/**
	 * 渲染器通知信息回调监听器
	 */
	public interface OnInfoListener {
		/**
		 * 渲染通知信息回调
		 *
		 * @param renderer
		 * @param what
		 * @param arg1
		 * @param extra
		 */
		void onInfo(SurfaceRenderer renderer, int what, int arg1, Object extra);
	}

	/**
	 * 渲染器额外绘制事件回调
	 */
	public interface ExtraDrawListener {
		/**
		 * render every frame
		 *
		 * @param renderer
		 * @param renderList
		 * @param arg1
		 * @param extra
		 */
		long onDrawFrame(SurfaceRenderer renderer, int renderList, int arg1,
						 Object extra);
	}

	/**
	 * 渲染器状态机回调
	 */
	public interface RendererStateListener {

		/**
		 * 跳过本次绘制
		 */
		int BEGIN_RESULT_SKIP_DRAW = -1;
		/**
		 * 保存一帧
		 */
		int BEGIN_RESULT_SNAPSHOT = 1;

		/**
		 * 完成状态机初始化之后
		 *
		 * @param renderer 当前渲染器
		 */
		void onInitialized(SurfaceRenderer renderer);

		/**
		 * 开始初始化状态机之前
		 *
		 * @param renderer 当前渲染器
		 * @param width
		 * @param height
		 */
		void onInitializing(SurfaceRenderer renderer, int width, int height);

		/**
		 * 渲染之前
		 *
		 * @param renderer 当前渲染器
		 * @return {@link #BEGIN_RESULT_SKIP_DRAW}
		 */
		int onDrawFrameBegin(SurfaceRenderer renderer);

		/**
		 * 渲染之后
		 *
		 * @param renderer 当前渲染器
		 * @param outTimestamp 渲染结果
		 */
		void onDrawFrameEnd(SurfaceRenderer renderer, long outTimestamp);

		/**
		 * 渲染销毁之后,其他渲染设置失效
		 *
		 * @param renderer 当前渲染器
		 */
		void onDestroyed(SurfaceRenderer renderer);
	}

	/**
	 * 最大分辨率边长
	 */
	public static final int RESOLUTION_MAX_SIDE = 7680;

	/**
	 * Set to null by release. Methods that later find it null only log "Has be released.".
	 */
	private GL2ViewBase glView;

	private long m_lNativeContext; // accessed by native methods

	/**
	 * Bound to the constructing thread's looper, or to the main looper. It is null after release,
	 * and info events are then dropped.
	 */
	private RendererHandler handler;

	private int backgroundColor = 0xFF000000;

	private int viewportColor = 0xFF000000;

	private int viewWidth;

	private int viewHeight;

	/**
	 * A value of zero or less, or NaN, keeps state 2 clearing the screen instead of rendering.
	 */
	private float aspectRatio = 0;
	// 渲染区域
	private final Rect clippedRect = new Rect();

	private boolean trackingEnabled;
	private boolean zoomEnabled;
	private final Point viewPosition = new Point();
	private float viewScale = 1.0f;

	/**
	 * Last size accepted by setTrackedSize. getTrackedSize returns it only while tracking is
	 * enabled.
	 */
	private final Point trackedSize = new Point();

	/**
	 * Requests that state 2 apply feature 2 with the new clip size. It is set when a first-frame
	 * request arrives before state 3 is reached, or when resetRenderState leaves state 3.
	 */
	private boolean needsFirstFrame;

	/**
	 * While set, every state-5 frame passes render flag 2. It is cleared when native returns
	 * exactly 2.
	 */
	private boolean pendingFirstFrame;

	// 渲染状态机
	private int renderState = 0;

	/**
	 * 渲染布局模式
	 *
	 * @see SurfaceRenderer#setLayoutMode(int)
	 */
	private int layoutMode = 1;
	/**
	 * Longest output side used by applyFeature(1, ...). A value of zero or less disables the
	 * scaling.
	 */
	private int maxSide;
	/**
	 * Every texture created for native code, kept so that onSurfaceDestroyed can release each one.
	 */
	private ArrayList<ExSurfaceTexture> surfaceTextures;
	private OnInfoListener infoListener;
	private RendererStateListener stateListener;
	private SnapshotListener snapshotListener;
	private ExtraDrawListener extraDrawListener;
	/**
	 * Set by onSurfaceChanged. It keeps rendering continuous until the next state-5 frame sends
	 * flag 4 and clears it.
	 */
	private boolean surfaceChanged;
	/**
	 * One-shot: the next onDrawFrame returns false without drawing and clears this flag.
	 */
	private boolean skipLastFrame;

	/**
	 * 构造二次渲染Renderer
	 *
	 * @param view
	 */
	public SurfaceRenderer(GL2ViewBase view) {
		if (view == null)
			throw new NullPointerException("GL2View is null");
		if (!EnhanceVideoEditor.isInitialized())
			throw new IllegalStateException("AlvaZa not initialized!");
		glView = view;
		initHandler();
		// Passing 0 starts with output scaling disabled.
		setMaxSide(0);
	}

	/**
	 * 初始化消息Handler并绑定native层
	 */
	private void initHandler() {
		Looper looper;
		// Uses the caller's looper if it has one, so onInfo callbacks run on that thread;
		// otherwise it uses the main looper.
		if ((looper = Looper.myLooper()) != null) {
			handler = new RendererHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new RendererHandler(this, looper);
		} else {
			handler = null;
		}
		native_setup(new WeakReference<SurfaceRenderer>(this));
	}

	/**
	 * 重置状态为开始
	 */
	private void resetRenderState() {
		// Only states past 2 fall back, so a renderer still in state 1 completes its
		// initialisation first. Leaving state 3 keeps its pending work by setting needsFirstFrame.
		if (renderState > 2) {
			if (renderState == 3)
				needsFirstFrame = true;
			renderState = 2;
		}
		//start rend
		if (glView != null)
			glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		else
			Log.e(TAG, "Has be released.");
	}

	/**
	 * 用指定颜色清屏
	 *
	 * @param color
	 */
	private void clearBackground(final int color) {
		// Converts each 0 to 255 channel of the ARGB int to the 0 to 1 range. For example,
		// 0xFF000000 clears to (0, 0, 0, 1).
		GLES20.glClearColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f,
				Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
	}

	/**
	 * 向native层应用渲染特性
	 *
	 * @param what
	 *            特性类型，1 为初始化
	 * @param arg1
	 * @param arg2
	 */
	private void applyFeature(int what, int arg1, int arg2) {
		// Extract the size limit.
		int max = maxSide;
		// If maxSide is positive, scales the clip size so its longer side equals maxSide and
		// rounds the other side up to even. Smaller clips are scaled up too. Example: with max
		// 1920, 1000x562 gives 1920*562/1000 = 1079.04, then 1079 rounds to 1080, so the result
		// is 1920x1080.
		if (what == 1 && max > 0 && arg1 > 0 && arg2 > 0) {
			float width = arg1;
			float height = arg2;
			// A square clip becomes max by max, rounded up to even. For example, max 1279 gives
			// 1280x1280.
			if (width / height == 1.0f) {
				arg1 = arg2 = (max + 1) & ~1; // Even
			} else if (arg1 >= arg2) {
				arg2 = ((int) (max * height / width) + 1) & ~1;
				arg1 = max;
			} else {
				arg1 = ((int) (max * width / height) + 1) & ~1;
				arg2 = max;
			}
		}

		// Only feature 1 is wrapped in the state listener calls, which receive the size after
		// scaling.
		if (what == 1 && stateListener != null) {
			stateListener.onInitializing(this, arg1, arg2);
		}
		native_applyFeature(what, arg1, arg2, null);
		if (what == 1 && stateListener != null) {
			stateListener.onInitialized(this);
		}
	}

	/**
	 * OpenGL ES无阻塞刷新帧
	 */
	private void requestRender() {
		//渲染一次
		glView.requestRender();
	}

	private void setViewport() {
		// Scaling only applies when zoom is enabled and the scale or position differs from the
		// default.
		if (zoomEnabled && (viewScale != 1.0f || viewPosition.x != 0 || viewPosition.y != 0)) {
			// The clipped area is scaled about its centre and then moved by the view position.
			int width = Math.round(clippedRect.width() * viewScale);
			int height = Math.round(clippedRect.height() * viewScale);
			// Example: clippedRect (0,0,1000,500), scale 2 and position (10,0) give width 2000 and
			// height 1000. The origin is 500 - 1000 + 10 = -490 and 250 - 500 = -250.
			GLES20.glViewport(clippedRect.centerX() - width / 2 + viewPosition.x,
					clippedRect.centerY() - height / 2 + viewPosition.y, width, height);
		} else {
			GLES20.glViewport(clippedRect.left, clippedRect.top, clippedRect.width(),
					clippedRect.height());
		}
	}

	/**
	 * 是否允许移动缩放显示层;不允许时按原位置原大小显示
	 */
	void setZoomEnabled(boolean enabled) {
		// Locked with the same monitor as onDrawFrame, so a zoom change applies at a frame
		// boundary.
		synchronized (clippedRect) {
			zoomEnabled = enabled;
		}
	}

	/**
	 * @return 显示层当前的移动位置(像素)
	 */
	Point getPosition() {
		synchronized (clippedRect) {
			return new Point(viewPosition);
		}
	}

	/**
	 * 设置显示层的移动位置(像素)和缩放倍数
	 */
	void setPositionAndScale(int x, int y, float scale) {
		synchronized (clippedRect) {
			viewPosition.set(x, y);
			// A scale of zero or less falls back to 1.
			viewScale = scale > 0 ? scale : 1.0f;
		}
	}

	/**
	 * 恢复显示层到原位置和原大小
	 */
	void resetPositionAndScale() {
		setPositionAndScale(0, 0, 1.0f);
	}

	/**
	 * Class-level native setup for Canvas, this renderer and ExSurfaceTexture.
	 */
	protected static void initializeNative() {
		Canvas.nativeInit();
		native_init();
		ExSurfaceTexture.native_init();
	}

	private void releaseSurfaceTextures() {
		if (surfaceTextures != null) {
			// Each texture is released, and then the list is dropped; the next
			// createSurfaceTexture builds a new list.
			for (ExSurfaceTexture t : surfaceTextures)
				t.release();
			surfaceTextures.clear();
			surfaceTextures = null;
		}
	}

	private static native void native_init();

	private native void native_setup(Object rendererItem);

	private native void native_finalize();

	private native void native_release();

	private native void native_reset();

	private native Object native_applyFeature(int what, int arg1, int arg2,
	                                          Object obj);

	private native long native_renderFrame(int renderList);

	private native void native_viewDestroyed();

	/**
	 * JNI事件回调
	 *
	 * @param ref
	 *            渲染器句柄
	 * @param type
	 *            后台事件类型
	 * @param arg1
	 *            第一参数
	 * @param arg2
	 *            第二参数
	 * @param obj
	 *            第三参数
	 * @return Object
	 */
	private static Object postEventFromNative(Object ref, int type, int arg1,
	                                          int arg2, Object obj) {
		// ref is the WeakReference passed to native_setup. Once the renderer is collected, every
		// event returns null.
		SurfaceRenderer r = (SurfaceRenderer) ((WeakReference<?>) ref).get();
		if (r == null) {
			return null;
		}
		switch (type) {
			case 2: // create texture, arg1 is the texture id
				// The new texture is stored in surfaceTextures and returned to native code as the
				// wrapper interface.
				return r.createSurfaceTexture(arg1);
			case 8: // snapshot pixels
				SnapshotListener snapshotListener = r.snapshotListener;
				if (snapshotListener != null && obj instanceof ByteBuffer) {
					ByteBuffer b = (ByteBuffer) obj;
					((Buffer) b).rewind();
					Bitmap bmp = Bitmap.createBitmap(arg1, arg2,
							Bitmap.Config.ARGB_8888);
					bmp.copyPixelsFromBuffer(b);
					snapshotListener.onSnapshot(r, bmp);
				}
				break;
			default:
				// 事件派发处理
				if (r.m_lNativeContext == 0) {
					Log.w(TAG, "Surface renderer went away with unhandled events");
					break;
				}
				switch (type) {
					case 1:
						// In state 5 a render is requested right away. Otherwise the request is
						// queued on the GL thread and only made if state 5 has been reached by the
						// time it runs.
						if (r.renderState == 5) {
							r.requestRender();
						} else
							r.glView.queueEvent(new Runnable() {
								public void run() {
									if (r.renderState == 5)
										r.requestRender();
								}
							});
						break;
					case 3:
						synchronized (r.clippedRect) {
							// Past state 3, the renderer drops back to 3 and renders continuously
							// so that state 3 applies feature 2. Earlier, the request is deferred
							// to state 2 through needsFirstFrame.
							if (r.renderState > 3) {
								r.renderState = 3;
								r.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
							}
							else
								r.needsFirstFrame = true;
						}
						break;
					case 6:
						Handler handler = r.handler;
						if (handler != null) {
							// Hops to the handler's thread. arg1 becomes onInfo's what and arg2
							// becomes its arg1.
							handler.obtainMessage(
									RendererHandler.MESSAGE_HANDLE_INFO,
									arg1, arg2).sendToTarget();
						}
						break;
					case 5:
						r.glView.queueEvent(new Runnable() {
							@Override
							public void run() {
								// Runs on the GL thread, because applyFeature reaches native
								// rendering code.
								r.applyFeature(3, arg1, arg2);
							}
						});
						break;
					case 4:
						synchronized (r.clippedRect) {
							// Moves the renderer to state 4 so the next frame calls native_reset
							// and then returns to state 5.
							if (r.renderState > 4)
								r.renderState = 4;
							r.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
						}
						break;
					case 7:
						ExtraDrawListener extraDrawListener = r.extraDrawListener;
						if (extraDrawListener != null) {
							// The listener's long result is returned to native code as a boxed
							// Long.
							return extraDrawListener.onDrawFrame(r,
									arg1, arg2, obj);
						}
						break;
					default:
						Log.e(TAG, "Unknown message type " + type);
						break;
				}
				break;
		}
		return null;
	}

	private ExSurfaceTextureWarper createSurfaceTexture(int texName) {
		ExSurfaceTexture t = new ExSurfaceTexture(texName);
		if (surfaceTextures == null) {
			surfaceTextures = new ArrayList<ExSurfaceTexture>();
		}
		surfaceTextures.add(t);
		return t;
	}

	void sendTrackingInfo() {
		synchronized (clippedRect) {
			// Sends the tracking flag, the layout mode and the view aspect ratio in one parcel as
			// feature 5, sub-type 1.
			final ParcelEx args = ParcelEx.obtain();
			args.writeBoolean(trackingEnabled);
			args.writeInt(layoutMode);
			args.writeFloat((float) viewWidth / (float) viewHeight);
			native_applyFeature(5, 1, 0,
					args.marshall());
			args.recycle();
		}
	}

	/**
	 * 设置跟踪的输出分辨率
	 *
	 * @param width
	 * @param height
	 * @param ratio
	 */
	void setTrackedSize(int width, int height, float ratio) {
		// Ignored while tracking is off, so trackedSize keeps its last value.
		if (trackingEnabled) {
			trackedSize.set(width, height);

			final ParcelEx args = ParcelEx.obtain();
			args.writeInt(width);
			args.writeInt(height);
			args.writeFloat(ratio);
			native_applyFeature(5, 2,
					0, args.marshall());
			args.recycle();
		}
	}

	/**
	 * 设置输出矫正
	 *
	 * @param enable true 保持分辨率范围；false 随着输入分辨率改变
	 */
	void setTrackingEnabled(boolean enable) {
		synchronized (clippedRect) {
			// Only a real change resets the layout, because state 2 uses trackingEnabled to choose
			// the clip rectangle.
			if (trackingEnabled != enable) {
				trackingEnabled = enable;
				resetRenderState();
			}
		}
	}

	public Object extraDrawOp(int arg1, Object arg2) {
		// Sends the value straight to native as feature 4 and returns whatever native code
		// returns.
		return native_applyFeature(4, arg1, 0,
				arg2);
	}

	/**
	 * @return 背景色
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * 渲染剪切高
	 *
	 * @return 渲染裁剪高
	 */
	public int getClippedHeight() {
		return clippedRect.height();
	}

	/**
	 * 渲染剪切宽
	 *
	 * @return 渲染裁剪宽
	 */
	public int getClippedWidth() {
		return clippedRect.width();
	}

	/**
	 * glView
	 *
	 * @return glView
	 */
	public GL2ViewBase getGLSurfaceView() {
		return glView;
	}

	/**
	 * 渲染裁剪模式
	 *
	 * @return 渲染裁剪模式
	 */
	public int getLayoutMode() {
		return layoutMode;
	}

	EnhanceVideoEditor.Size getOutputSize() {
		// Asks native for feature 5, sub-type 3. The Size is left as constructed unless an int
		// array comes back, and null is returned while tracking is off.
		if (trackingEnabled) {
			EnhanceVideoEditor.Size outputSize = new EnhanceVideoEditor.Size();
			Object attr = native_applyFeature(
					5, 3, 0, null);
			if (attr instanceof int[]) {
				int[] output = (int[]) attr;
				outputSize.width = output[0];
				outputSize.height = output[1];
			}
			return outputSize;
		} else {
			return null;
		}
	}

	@Override
	public boolean onDrawFrame(GL10 gl) {
		synchronized (clippedRect) {
			// Not drawing once released, and also for one frame after setSkipLastFrame(true).
			if (glView == null || skipLastFrame) {
				if (glView == null)
					Log.e(TAG, "Has be released.");
				skipLastFrame = false;
				return false;
			}
			switch (renderState) {
				case 1:
					// Surface已创建：初始化并应用背景色、视口色
					applyFeature(0, 0, 0);
					applyFeature(3, 3, backgroundColor);
					applyFeature(3, 4, viewportColor);
					renderState = 2;
					return false;
				case 2:
					// Without a known view size or a positive aspect ratio, the renderer clears
					// the screen and stops continuous drawing until something calls
					// resetRenderState again.
					if (viewWidth == 0 || viewHeight == 0
							|| !(aspectRatio > 0.0f)) {
						clearBackground(backgroundColor);
						//暂停绘制
						glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
						return true;
					}
					// Tracking or layout mode 2 uses getClipDstRect, mode 1 uses getClipSrcRect,
					// and any other mode fills the whole view.
					if (trackingEnabled
							|| (layoutMode == 2)) {
						MediaObject2.getClipDstRect(aspectRatio, viewWidth, viewHeight, clippedRect);
					} else if (layoutMode == 1) {
						MediaObject2.getClipSrcRect(viewWidth, viewHeight, aspectRatio, clippedRect);
					} else
						clippedRect.set(0, 0, viewWidth, viewHeight);
					sendTrackingInfo();
					setViewport();//设置绘制
					applyFeature(1, clippedRect.width(),
							clippedRect.height());
					if (needsFirstFrame) {
						applyFeature(2, clippedRect.width(),
								clippedRect.height());
						needsFirstFrame = false;
					}
					renderState = 5;
					// After a size change, drawing stays continuous so that state 5 runs at once
					// and sends the surface-changed flag.
					if (surfaceChanged) {
						glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
						return false;
					}
					//暂停绘制
					glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					return false;
				case 3:
					applyFeature(2, clippedRect.width(),
							clippedRect.height());
					needsFirstFrame = false;
					renderState = 5;
					glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					return false;
				case 4:
					// Reached from native event 4; it resets the native side and goes straight
					// back to normal rendering.
					native_reset();
					renderState = 5;
					return false;
				case 5:
					setViewport();
					// Switches to on-demand drawing, so later frames depend on render requests
					// such as native event 1.
					glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					// Binds the default framebuffer so that this frame goes to the view's surface.
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					int action = 0;
					if (stateListener != null) {
						action = stateListener.onDrawFrameBegin(this);
						if (action == RendererStateListener.BEGIN_RESULT_SKIP_DRAW) {
							return false;
						}
					}
					// Render flags: 1 snapshot, 2 first frame reset, 4 surface changed
					int renderFlags = 0;
					if (action == RendererStateListener.BEGIN_RESULT_SNAPSHOT) {
						renderFlags = 1;
					}
					if (pendingFirstFrame) {
						renderFlags |= 2;
					}
					if (surfaceChanged) {
						renderFlags |= 4;
						surfaceChanged = false;
					}
					final long outTimestamp = native_renderFrame(renderFlags);
					if (outTimestamp == 2) {
						pendingFirstFrame = false;
					}
					if (stateListener != null) {
						stateListener.onDrawFrameEnd(this, outTimestamp);
					}
					// A negative native result makes onDrawFrame report false.
					return outTimestamp >= 0;
				default:
					return false;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Mirrors release, except that it calls native_finalize instead of native_release.
			if (m_lNativeContext != 0)
				native_finalize();
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			glView = null;
			infoListener = null;
			stateListener = null;
			snapshotListener = null;
			extraDrawListener = null;
		} finally {
			super.finalize();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Equal sizes are ignored. resetSize stores -1 so that the first change after surface
		// creation always counts.
		if (viewWidth != width || viewHeight != height) {
			synchronized (clippedRect) {
				viewWidth = width;
				viewHeight = height;
				resetRenderState();
				surfaceChanged = true;
			}
		}
	}

	/**
	 * An expensive way to set max sides.
	 * <p>
	 * Never set the value more than you thought, it affects performance.
	 *
	 * @param value
	 * @return
	 */
	public SurfaceRenderer setMaxSide(int value) {
		// The value is clamped to between 172 and 7680. On a display whose shorter side is 720 or
		// less, it is also capped at the display's longer side. Example: 1920 on a 720x1280
		// display gives 1280.
		if (value > 0) {
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			int minSide = Math.min(dm.widthPixels, dm.heightPixels);
			int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
			this.maxSide = Math.max(172, Math.min(RESOLUTION_MAX_SIDE, value));
			if (minSide > 720) {
				return this;
			}
			value = Math.max(172, Math.min(maxSide, value));
		}
		maxSide = value;
		return this;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		synchronized (clippedRect) {
			// A new surface restarts initialisation at state 1 and draws continuously until state
			// 2 settles.
			renderState = 1;
			glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		int[] attr = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, attr, 0);
		// Caps maxSide at the GL texture limit. For example, 7680 becomes 4096 when the limit is
		// 4096, while 0 stays 0 and scaling stays disabled.
		if (attr[0] > 0) {
			maxSide = Math.min(maxSide, attr[0]);
		}
		resetSize();
		resetFirstFrame();
	}

	@Override
	public void onSurfaceDestroyed(GL10 gl) {
		// Textures are released and native code is told of the lost view before onDestroyed runs.
		// release then drops the listeners.
		releaseSurfaceTextures();
		native_viewDestroyed();
		if (stateListener != null) {
			stateListener.onDestroyed(this);
		}
		release();
	}

	/**
	 * 释放native资源
	 */

	public void release() {
		if (m_lNativeContext != 0)
			native_release();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		glView = null;
		infoListener = null;
		stateListener = null;
		snapshotListener = null;
		extraDrawListener = null;
	}

	/**
	 * Request a first frame reset on the next frame.
	 */
	public void resetFirstFrame() {
		synchronized (clippedRect) {
			pendingFirstFrame = true;
		}
	}

	/**
	 * Reset viewport size and apply the change at next frame.
	 */
	public void resetSize() {
		// -1 never matches a real size, so the next onSurfaceChanged updates the size and sets
		// surfaceChanged.
		viewWidth = -1;
		viewHeight = -1;
	}

	/**
	 * 设置预览宽高比
	 *
	 * @param ratio
	 */
	public void setAspectRatio(float ratio) {
		synchronized (clippedRect) {
			// A real change sends the renderer back to state 2 to recompute clippedRect.
			if (aspectRatio != ratio) {
				aspectRatio = ratio;
				resetRenderState();
			}
		}
	}

	/**
	 * 设置渲染器背景色
	 *
	 * @param color
	 */
	public void setBackgrondColor(final int color) {
		// Stored first, so the queued runnable and a later state-1 initialisation both use the
		// newest colour.
		backgroundColor = color;
		if (glView == null) {
			Log.e(TAG, "Has be released.");
		} else
			glView.queueEvent(new Runnable() {
				public void run() {
					// Runs on the GL thread, where the native feature call must be made.
					applyFeature(
							3,
							3,
							backgroundColor);
				}
			});
	}

	public void setExtraDrawListener(ExtraDrawListener extraDrawListener) {
		this.extraDrawListener = extraDrawListener;
	}

	/**
	 * 设置渲染布局模式
	 *
	 * @param mode
	 */
	public void setLayoutMode(int mode) {
		synchronized (clippedRect) {
			// A real change sends the renderer back to state 2 to recompute clippedRect.
			if (layoutMode != mode) {
				layoutMode = mode;
				resetRenderState();
			}
		}
	}

	/**
	 * 设置渲染信息回调
	 *
	 * @param listener
	 * @return this
	 */
	public SurfaceRenderer setOnInfoListener(OnInfoListener listener) {
		infoListener = listener;
		return this;
	}

	/**
	 * Enable or disable skipping last frame.
	 *
	 * @param enabled
	 */
	public void setSkipLastFrame(boolean enabled) {
		synchronized (clippedRect) {
			skipLastFrame = enabled;
		}
	}

	public void setSnapshotListener(SnapshotListener listener) {
		snapshotListener = listener;
	}

	public void setStateListener(RendererStateListener listener) {
		stateListener = listener;
	}

	/**
	 * Set the background color when view port is large than clipped rect.
	 *
	 * @param color
	 */
	public void setViewportColor(final int color) {
		// Stored first, so the queued runnable and a later state-1 initialisation both use the
		// newest colour.
		viewportColor = color;
		if (glView == null) {
			Log.e(TAG, "Has be released.");
		} else
			glView.queueEvent(new Runnable() {
				public void run() {
					applyFeature(
							3,
							4,
							viewportColor);
				}
			});
	}

	/**
	 * Get current resolution.
	 *
	 * @return null If tracking is no enabled.
	 */
	Point getTrackedSize() {
		if (trackingEnabled) {
			return new Point(trackedSize);
		} else {
			return null;
		}
	}

	/**
	 * Delivers native info events to infoListener on the looper thread. It holds the renderer
	 * weakly so that pending messages do not keep it alive.
	 */
	static private class RendererHandler extends Handler {
		public static final int MESSAGE_HANDLE_INFO = 6;
		private WeakReference<SurfaceRenderer> rendererRef;

		public RendererHandler(SurfaceRenderer renderer, Looper looper) {
			super(looper);
			rendererRef = new WeakReference<SurfaceRenderer>(renderer);
		}

		@Override
		public void handleMessage(Message msg) {
			if (rendererRef == null || rendererRef.get() == null) {
				Log.w(TAG, "Renderer went away with unhandled events");
				return;
			}
			SurfaceRenderer r = rendererRef.get();
			switch (msg.what) {
				case MESSAGE_HANDLE_INFO:
					// The extra argument of onInfo is always null here.
					if (r != null && r.infoListener != null) {
						r.infoListener.onInfo(r, msg.arg1, msg.arg2, null);
					}
					break;
				default:
			}
		}
	}
}
