/*
 * Turns an int result from native code into an ErrorInfo holding the app-level result, the native
 * error number, a message and, for packed codes, the native source line. Codes below -65535 are
 * unpacked and looked up in a fixed table, and smaller codes pass through as they are.
 */
package com.alvaza.recorder;

import com.alvaza.utils.Log;

import java.util.Locale;

class ErrorInfo {
    private static final String TAG = "Recorder";
    private static final ErrorInfo[] KERNAL_ERROR_INFO = new ErrorInfo[]{
            new ErrorInfo(4, -11, "Open video encoder failed"),
            new ErrorInfo(5, -12, "Open audio encoder failed"),
            new ErrorInfo(6, -13, "Open video decoder failed"),
            new ErrorInfo(7, -14, "Open audio decoder failed"),
            new ErrorInfo(8, -15, "Video encode failed！"),
            new ErrorInfo(9, -16, "Audio encode failed"),
            new ErrorInfo(10, -17, "Video decode failed！"),
            new ErrorInfo(11, -18, "Audio decode failed"),
            new ErrorInfo(14, -19, "Invalid parameter"),
            new ErrorInfo(10056, -201, "ImageReader invalid surface format"),
            new ErrorInfo(401, -401, "auth failed")
    };

    public final int nAppResult;
    public final int nNativeErrorNo;
    public final String strErrorInfo;
    public final int nNativeErrorLine;

    public ErrorInfo(int nNativeErrorNo, int nAppResult, String strErrorInfo) {
        this(nNativeErrorNo, nAppResult, strErrorInfo, 0);
    }

    public ErrorInfo(int nNativeErrorNo, int nAppResult, String strErrorInfo, int nNativeErrorLine) {
        this.nNativeErrorNo = nNativeErrorNo;
        this.nAppResult = nAppResult;
        this.strErrorInfo = strErrorInfo;
        this.nNativeErrorLine = nNativeErrorLine;
    }

    public static ErrorInfo fromNativeCode(final int nNativeCode) {
        if (nNativeCode < -65535) {
            // high 16 bits hold the native line, low 16 bits the native error number
            final int code = -nNativeCode;
            final int nErrorLine = (int) (code >> 16);
            final int nErrorNo = code & 0xFFFF;
            for (int i = 0; i < KERNAL_ERROR_INFO.length; i++) {
                if (KERNAL_ERROR_INFO[i].nNativeErrorNo == nErrorNo) {
                    Log.e(TAG, String.format(Locale.getDefault(), "errorLine:%d,errorNo:%d,appResult:%d",
                            nErrorLine, KERNAL_ERROR_INFO[i].nNativeErrorNo, KERNAL_ERROR_INFO[i].nAppResult));
                    return KERNAL_ERROR_INFO[i];
                }
            }
            // An unknown number comes back negated in both fields, with an empty message and the
            // unpacked line.
            return new ErrorInfo(-nErrorNo, -nErrorNo, "", nErrorLine);
        }
        // Any other code is kept for both fields with a null message, and 0 becomes -1, so the
        // result is never 0.
        final int code = nNativeCode != 0 ? nNativeCode : -1;
        return new ErrorInfo(code, code, null);
    }

    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult=" + nAppResult
                + ", nNativeErrorNo=" + nNativeErrorNo
                + ", strErrorInfo=" + strErrorInfo
                + ", nNativeErrorLine=" + nNativeErrorLine +
                "]";
    }
}
