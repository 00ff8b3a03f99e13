/*
 * Holds a speech-recognition task's status reply as Gson fills it, with each field bound to its
 * JSON key by @SerializedName and nested as Response, then Data, then a list of Sentence.
 * getTextInfos walks that nesting and turns each sentence into an immutable TextInfo that carries
 * its times in seconds instead of milliseconds.
 */
package com.pelvovik.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The speech-recognition task's status reply (read with Gson): its data carries the status
 * ("success" once done), the whole text and the sentences with their times (ms).
 */
public class FindText {

    /**
     * Null when the JSON has no Response key, which getTextInfos checks for before going deeper.
     */
    @SerializedName("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * The recognised sentences as subtitles; empty until the task succeeded.
     */
    public List<TextInfo> getTextInfos() {
        // A new list is built on each call, so callers may change it without touching the reply.
        List<TextInfo> list = new ArrayList<>();
        // A missing level anywhere in the nesting gives an empty list rather than null.
        if (response == null || response.data == null || response.data.resultDetail == null) {
            return list;
        }
        for (Sentence sentence : response.data.resultDetail) {
            // Milliseconds become seconds by dividing by 1000f, so StartMs 2500 and EndMs 4200
            // give 2.5 and 4.2.
            list.add(new TextInfo(sentence.finalSentence, sentence.startMs / 1000f, sentence.endMs / 1000f));
        }
        return list;
    }

    public static class Response {
        @SerializedName("Data")
        private Data data;
        @SerializedName("RequestId")
        private String requestId;

        public Data getData() {
            return data;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public static class Data {
        @SerializedName("TaskId")
        private long taskId;
        @SerializedName("Status")
        private int status;
        @SerializedName("StatusStr")
        private String statusStr;
        @SerializedName("Result")
        private String result;
        @SerializedName("ErrorMsg")
        private String errorMsg;
        @SerializedName("ResultDetail")
        private List<Sentence> resultDetail;

        public long getTaskId() {
            return taskId;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusStr() {
            return statusStr;
        }

        public String getResult() {
            return result;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public List<Sentence> getResultDetail() {
            return resultDetail;
        }
    }

    /**
     * Has no getters, so its private fields are read only by getTextInfos in the enclosing class.
     */
    public static class Sentence {
        @SerializedName("FinalSentence")
        private String finalSentence;
        @SerializedName("StartMs")
        private long startMs;
        @SerializedName("EndMs")
        private long endMs;
    }

    /**
     * One recognised sentence: its text and where it starts and ends (seconds).
     */
    public static class TextInfo {
        private final String mText;
        private final float mStart;
        private final float mEnd;

        /**
         * The fields are final, so a TextInfo cannot change after it is built.
         */
        public TextInfo(String text, float start, float end) {
            mText = text;
            mStart = start;
            mEnd = end;
        }

        public String getText() {
            return mText;
        }

        public float getStart() {
            return mStart;
        }

        public float getEnd() {
            return mEnd;
        }
    }
}
