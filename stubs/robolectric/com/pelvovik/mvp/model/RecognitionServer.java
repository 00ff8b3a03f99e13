/*
 * Runs a small JDK HTTP server that answers recognition requests. handle checks the Authorization
 * header and then dispatches on X-TC-Action. For CreateRecTask, create decodes the base64 WAV,
 * finds its loud stretches with stretches, and stores a finished result under a new id in a
 * concurrent map. For DescribeTaskStatus, the id is pulled from the body with a regex and looked
 * up in that map. Every reply is a JSON Response object with a fresh RequestId, sent with HTTP
 * status 200, errors included.
 */
package com.pelvovik.mvp.model;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speech-recognition server that Audio2TextModel calls (not to be had here). Speech recognition is
 * not rebuilt: it answers the two signed JSON POSTs (X-TC-Action CreateRecTask, then DescribeTaskStatus) in their
 * shape, refusing a request without a TC3-HMAC-SHA256 Authorization header (its signature is not checked), and for
 * the WAV audio it is sent (16- or 8-bit PCM) it finds the stretches of sound from the loudness (20 ms windows
 * louder than -40 dBFS, gaps under 0.3 s bridged) and gives one sentence per stretch, its start and end in ms and
 * the placeholder word WORD as its text. Plain JDK, so it starts on its own:
 * java stubs/robolectric/com/pelvovik/mvp/model/RecognitionServer.java [port, default 8091]
 * or in-process with start(0) on a free port.
 */
public class RecognitionServer {

    public static final String WORD = "speech";
    private static final int WINDOW_MS = 20;
    private static final int GAP_MS = 300;
    private static final double LOUD = 0.01;

    private final HttpServer mServer;
    private final Map<Long, String> mTasks = new ConcurrentHashMap<>();
    private final AtomicLong mNextId = new AtomicLong(1);

    private RecognitionServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static RecognitionServer start(int port) throws IOException {
        return new RecognitionServer(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RecognitionServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("recognition server on http://localhost:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String action = exchange.getRequestHeaders().getFirst("X-TC-Action");
        String data;
        if (auth == null || !auth.startsWith("TC3-HMAC-SHA256 ") || !auth.contains("Signature=")) {
            data = error("AuthFailure.SignatureFailure", "the request has no TC3-HMAC-SHA256 signature");
        } else if (auth.contains("Credential=/") || auth.contains("Credential=null/")) {
            data = error("AuthFailure.SecretIdNotFound", "the request names no SecretId");
        } else if ("CreateRecTask".equals(action)) {
            data = create(string(body, "Data"));
        } else if ("DescribeTaskStatus".equals(action)) {
            Matcher m = Pattern.compile("\"TaskId\"\\s*:\\s*(\\d+)").matcher(body);
            String task = m.find() ? mTasks.get(Long.parseLong(m.group(1))) : null;
            data = task != null ? "\"Data\":" + task : error("InvalidParameter", "no such task");
        } else {
            data = error("InvalidAction", "unknown action " + action);
        }
        byte[] out = ("{\"Response\":{" + data + ",\"RequestId\":\"" + UUID.randomUUID() + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String create(String base64) {
        List<long[]> stretches = base64 == null ? null : stretches(Base64.getMimeDecoder().decode(base64));
        if (stretches == null) {
            return error("InvalidParameterValue", "the audio is not PCM WAV");
        }
        long id = mNextId.getAndIncrement();
        StringBuilder result = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        for (long[] s : stretches) {
            result.append(String.format(Locale.ROOT, "[%d:%.3f,%d:%.3f]  %s\\n", s[0] / 60000, s[0] % 60000 / 1000f,
                    s[1] / 60000, s[1] % 60000 / 1000f, WORD));
            detail.append(detail.length() > 0 ? "," : "").append("{\"FinalSentence\":\"").append(WORD)
                    .append("\",\"StartMs\":").append(s[0]).append(",\"EndMs\":").append(s[1])
                    .append(",\"WordsNum\":1}");
        }
        // The task is stored as already finished (Status 2), so the first DescribeTaskStatus
        // answers with success and the full result. A real recognition task is processed over
        // time, so it would not be finished at once.
        mTasks.put(id, "{\"TaskId\":" + id + ",\"Status\":2,\"StatusStr\":\"success\",\"Result\":\"" + result
                + "\",\"ErrorMsg\":\"\",\"ResultDetail\":[" + detail + "]}");
        return "\"Data\":{\"TaskId\":" + id + "}";
    }

    private static String error(String code, String message) {
        return "\"Error\":{\"Code\":\"" + code + "\",\"Message\":\"" + message + "\"}";
    }

    /**
     * The stretches of sound of a PCM WAV as {start ms, end ms}; null when it is no such WAV.
     */
    static List<long[]> stretches(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !"RIFF".equals(ascii(wav, 0)) || !"WAVE".equals(ascii(wav, 8))) {
            return null;
        }
        int channels = 0, rate = 0, bits = 0, format = 0, data = -1, size = 0;
        for (int pos = 12; pos + 8 <= wav.length; ) {
            String id = ascii(wav, pos);
            int length = b.getInt(pos + 4);
            if ("fmt ".equals(id)) {
                format = b.getShort(pos + 8);
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
                bits = b.getShort(pos + 22);
            } else if ("data".equals(id)) {
                data = pos + 8;
                size = Math.min(length, wav.length - data);
                break;
            }
            pos += 8 + length + (length & 1);
        }
        if (format != 1 || data < 0 || channels <= 0 || rate <= 0 || (bits != 8 && bits != 16)) {
            return null;
        }
        int frame = channels * bits / 8;
        int window = rate * WINDOW_MS / 1000;
        int frames = size / frame;
        List<long[]> stretches = new ArrayList<>();
        long[] open = null;
        for (int first = 0; first < frames; first += window) {
            int last = Math.min(frames, first + window);
            double sum = 0;
            for (int i = first * channels; i < last * channels; i++) {
                double v = bits == 16 ? b.getShort(data + i * 2) / 32768.0 : ((wav[data + i] & 0xff) - 128) / 128.0;
                sum += v * v;
            }
            long start = first * 1000L / rate, end = last * 1000L / rate;
            if (Math.sqrt(sum / ((last - first) * channels)) > LOUD) {
                if (open == null || start - open[1] >= GAP_MS) {
                    open = new long[]{start, end};
                    stretches.add(open);
                } else {
                    open[1] = end;
                }
            }
        }
        return stretches;
    }

    private static String ascii(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    /**
     * The value of the JSON string member key, unescaped; null when absent.
     */
    private static String string(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = m.end(); i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                return out.toString();
            }
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n' || c == 'r' || c == 't') {
                    c = '\n';
                }
            }
            out.append(c);
        }
        return null;
    }
}
