package com.rd.recorder;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The broadcasts a Recorder sends its results in: started, stopped, failed while recording.
 * Each carries the session, the record type (1 live, 2 local), "result" (1 for success, else the
 * error code) and "result_info".
 */
final class IntentFactory {
    static final String ACTION_START_RESULT = "com.rd.recorder.action.START_RESULT";
    static final String ACTION_STOP_RESULT = "com.rd.recorder.action.STOP_RESULT";
    static final String ACTION_FAILURE = "com.rd.recorder.action.FAILURE";
    static final String EXTRA_SESSION = "session";
    static final String EXTRA_RECORD_TYPE = "record_type";
    static final String EXTRA_RESULT = "result";
    static final String EXTRA_RESULT_INFO = "result_info";

    private IntentFactory() {
    }

    static Intent createStartResultIntent(int sessionId, int recordType, int result, String resultInfo) {
        return createResultIntent(ACTION_START_RESULT, sessionId, recordType, result, resultInfo);
    }

    static Intent createStopResultIntent(int sessionId, int recordType, int result, String resultInfo) {
        return createResultIntent(ACTION_STOP_RESULT, sessionId, recordType, result, resultInfo);
    }

    /**
     * The sender puts in the result and its text.
     */
    static Intent createFailureIntent(int recordType) {
        Intent intent = new Intent(ACTION_FAILURE);
        intent.putExtra(EXTRA_RECORD_TYPE, recordType);
        return intent;
    }

    private static Intent createResultIntent(String action, int sessionId, int recordType, int result, String resultInfo) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_SESSION, sessionId);
        intent.putExtra(EXTRA_RECORD_TYPE, recordType);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_INFO, resultInfo);
        return intent;
    }

    static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_START_RESULT);
        filter.addAction(ACTION_STOP_RESULT);
        filter.addAction(ACTION_FAILURE);
        return filter;
    }
}
