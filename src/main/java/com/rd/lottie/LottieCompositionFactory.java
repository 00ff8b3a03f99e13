package com.rd.lottie;

import com.rd.lottie.parser.LottieCompositionParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads compositions from their JSON. A load under a cache key is kept and handed out again for
 * the same key.
 */
public class LottieCompositionFactory {
    private static final Map<String, LottieComposition> cache = new HashMap<>();

    private LottieCompositionFactory() {
    }

    /**
     * Reads the whole stream, closes it and parses it on the calling thread.
     */
    public static LottieResult<LottieComposition> fromJsonInputStreamSync(InputStream stream, String cacheKey) {
        if (cacheKey != null) {
            synchronized (cache) {
                LottieComposition cached = cache.get(cacheKey);
                if (cached != null) {
                    return new LottieResult<>(cached);
                }
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            LottieComposition composition = LottieCompositionParser.parse(new JSONObject(out.toString("UTF-8")));
            if (cacheKey != null) {
                synchronized (cache) {
                    cache.put(cacheKey, composition);
                }
            }
            return new LottieResult<>(composition);
        } catch (Exception e) {
            return new LottieResult<>(e);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
