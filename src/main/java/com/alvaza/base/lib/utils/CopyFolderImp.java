/*
 * Copies a directory tree recursively and reports progress to a FileUtils.IExport2 listener on a 0
 * to MAX scale; a true return from the listener stops the copy. The tree's total size is measured
 * once at construction, and each finished file's length is added to a running byte count, so
 * progress is cumulative across nested folders. process runs the copy inline or through
 * ThreadPoolUtils. In the async case, progress is posted to a Handler that passes it to the
 * listener and stores the answer in the shared intercept flag. Counters and flags are never reset,
 * so each instance serves one copy.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class CopyFolderImp {

	static final int MAX = 1000;
	private File src;
	private File dst;
	private FileUtils.IExport2 mIExport2;
	private int nCurrentByte = 0;
	private long nTotalFolderByte = 0;
	/**
	 * Set when the listener asks to stop; both the copy loop and the per-file callback read it.
	 */
	private boolean intercept = false;
	private boolean isError = false;
    private boolean isAsync = false;
    private final int MSG_PROGRESS = 798;
    private Handler mHandler = null;

	public CopyFolderImp(File src, File dst, FileUtils.IExport2 mIExport2) {
		this.src = src;
		this.dst = dst;
		this.mIExport2 = mIExport2;
		if (src == null || dst == null || !src.exists())
			return;
		nTotalFolderByte = FileUtils.getFolderSize(src);
	}

    public void process(boolean isAsync) {
        final boolean boolCb = mIExport2 != null;
        this.isAsync = isAsync;
        if (isAsync) {
            // The no-argument Handler binds to the calling thread's Looper, so an async call must
            // come from a thread that has one.
            initHandler();
        }
        if (null == src || !src.exists() || null == dst) {
            if (boolCb) {
                mIExport2.onError();
            }
            return;
        }

        if (boolCb) {
            // This first report bypasses callBackProgress; intermediate reports are capped at MAX
            // - 1, and only the final one reaches MAX.
            mIExport2.onProgress(0, MAX);
        }
        if (isAsync) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    copyFolderImp(src, dst);
                    // This final report goes through onprogressUpdate, which passes MAX to the
                    // listener without capping it. A copy asked to stop, or that failed, makes none.
                    if (!intercept && !isError) {
                        this.publishProgress(MAX);
                    }
                }

                @Override
                public void onEnd() {
                    if (boolCb && isError) {
                        mIExport2.onError();
                    }
                }

                @Override
                public void onprogressUpdate(int progressUpdate) {
                    if (boolCb && mIExport2.onProgress(progressUpdate, MAX)) {
                        intercept = true;
                    }
                }
            });

        } else {
            // On the synchronous path, the final MAX report is made only when the copy neither
            // failed nor was stopped.
            copyFolderImp(src, dst);
            if (boolCb && isError) {
                mIExport2.onError();
            } else if (boolCb && !intercept) {
                mIExport2.onProgress(MAX, MAX);
            }
        }
    }

    private void initHandler() {
        mHandler= new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_PROGRESS:
                        if (null != mIExport2) {
                            // Runs on the handler's thread; the copy thread sees the new intercept
                            // value only on a later chunk, so a stop takes effect slightly late.
                            intercept = callBackProgress(msg.arg1);
                        }
                        break;
                }
            }
        };
    }


    private void copyFolderImp(File src, File dst) {

		try {
			if (false == dst.exists())
				dst.mkdirs();
			// File.list returns null for an unreadable directory; the resulting
			// NullPointerException is caught below and marks the copy as failed.
			String files[] = src.list();
			// A one-element array lets the anonymous callback set the flag that ends this loop.
			final boolean[] exception = new boolean[1];
			exception[0] = false;
            for (int i = 0; i < files.length && false == exception[0] && !intercept; i++) {

                File srcFile = new File(src, files[i]);
                File dstFile = new File(dst, files[i]);

                if (srcFile.isFile()) {
                    copyFileByte(srcFile, dstFile, new CallBack() {
                        @Override
                        public boolean onProgress(long current, long total) {
                            int progress;
                            // Example: with a 10000-byte total and 4000 bytes already copied,
                            // reading 1000 bytes of a 2000-byte file gives 5000 / 10000 * 1000 =
                            // 500; at that file's end the result is 600 and the running count
                            // becomes 6000.
                            if (current < total) {
                                progress = (int) ((nCurrentByte + current)
                                        / (float) nTotalFolderByte * MAX);
                            } else {
                                progress = (int) ((nCurrentByte + total)
                                        / (float) nTotalFolderByte * MAX);
                                nCurrentByte += total;
                            }
                            final long nowTime = System.currentTimeMillis();
                            // Reports are throttled to one per HEART_TIME milliseconds and only
                            // when progress has risen, but reaching MAX always reports.
                            if ((nowTime - nLastTime > HEART_TIME && progress > nLastP)
                                    || progress >= MAX) {
                                nLastTime = nowTime;
                                nLastP = progress;
                                // In async mode, the progress is posted and the last known
                                // intercept value is returned without waiting for the listener's
                                // answer.
                                if (CopyFolderImp.this.isAsync && null != mHandler) {
                                    mHandler.obtainMessage(MSG_PROGRESS,
                                            progress, progress).sendToTarget();
                                    return CopyFolderImp.this.intercept;
                                }
                                CopyFolderImp.this.intercept = CopyFolderImp.this.callBackProgress(progress);
                                return CopyFolderImp.this.intercept;
                            }
                            if (CopyFolderImp.this.isAsync) {
                                return CopyFolderImp.this.intercept;
                            }
                            return false;
                        }

                        @Override
                        public void onError() {
                            exception[0] = true;
                            isError = true;
                        }
                    });
                }
                if (srcFile.isDirectory()) {
                    copyFolderImp(srcFile, dstFile);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
			isError = true;
		}
	}

    private long nLastTime = 0;
    private int nLastP = 0;
    private int HEART_TIME = 150;

    /**
     * Caps the value at MAX - 1, so 1000 is reported as 999, and returns the listener's stop
     * request.
     */
    private boolean callBackProgress(int progress) {
        if (mIExport2 != null) {
            return mIExport2.onProgress(Math.min(progress, MAX - 1), MAX);
        }
        return false;
    }

	private interface CallBack {
		boolean onProgress(long current, long total);

		void onError();
	}

	private void copyFileByte(File sourceFile, File targetFile, CallBack cb) {
		final boolean boolCb = cb != null;

		FileInputStream input = null;
		FileOutputStream output = null;

		try {
			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(targetFile);
			byte[] buf = new byte[4096];
			int bytesRead;
			// available() serves as the file length; the callback treats readBytes reaching it as
			// the end of the file.
			long file_length = input.available();
			long readBytes = 0;
			while ((bytesRead = input.read(buf)) != -1) {
				output.write(buf, 0, bytesRead);
				if (boolCb) {
					readBytes += bytesRead;
					// A true result stops this file early and leaves the target partly written.
					if (cb.onProgress(readBytes, file_length)) {
						break;
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			if (boolCb) {
				cb.onError();
			}
		} finally {
			// 最终关闭流
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			// Flush and close failures are ignored, so they do not mark the copy as failed.
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
				}
			}
		}

	}
}
