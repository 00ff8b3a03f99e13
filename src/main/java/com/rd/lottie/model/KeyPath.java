package com.rd.lottie.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A path of layer and content names that picks parts of a composition. A key "*" matches any one
 * name, "**" any number of names.
 */
public class KeyPath {
    private final List<String> keys;
    private Object resolvedElement;

    public KeyPath(String... keys) {
        this.keys = Arrays.asList(keys);
    }

    private KeyPath(KeyPath keyPath) {
        keys = new ArrayList<>(keyPath.keys);
        resolvedElement = keyPath.resolvedElement;
    }

    /**
     * A copy with the key added at the end.
     */
    public KeyPath addKey(String key) {
        KeyPath newKeyPath = new KeyPath(this);
        newKeyPath.keys.add(key);
        return newKeyPath;
    }

    /**
     * A copy that names the element it leads to.
     */
    public KeyPath resolve(Object element) {
        KeyPath keyPath = new KeyPath(this);
        keyPath.resolvedElement = element;
        return keyPath;
    }

    public Object getResolvedElement() {
        return resolvedElement;
    }

    private boolean isGlobstar(int depth) {
        return "**".equals(keys.get(depth));
    }

    /**
     * Whether the name matches the key at that depth.
     */
    public boolean matches(String key, int depth) {
        if (depth >= keys.size()) {
            return false;
        }
        String k = keys.get(depth);
        return k.equals(key) || "*".equals(k) || "**".equals(k);
    }

    /**
     * How far a matched name moves down the keys: past a globstar only when the key after it
     * matches.
     */
    public int incrementDepthBy(String key, int depth) {
        if (!isGlobstar(depth)) {
            return 1;
        }
        boolean nextMatches = depth + 1 < keys.size() && keys.get(depth + 1).equals(key);
        return nextMatches ? 2 : 0;
    }

    /**
     * Whether the name at that depth is the end of the path.
     */
    public boolean fullyResolvesTo(String key, int depth) {
        if (depth >= keys.size()) {
            return false;
        }
        boolean isLastDepth = depth == keys.size() - 1;
        if (isGlobstar(depth)) {
            boolean nextIsLast = depth + 1 == keys.size() - 1;
            return isLastDepth || (nextIsLast && keys.get(depth + 1).equals(key));
        }
        return isLastDepth && matches(key, depth);
    }

    /**
     * Whether the children of a matched name may match the rest of the path.
     */
    public boolean propagateToChildren(String key, int depth) {
        return depth < keys.size() - 1 || isGlobstar(depth);
    }

    @Override
    public String toString() {
        return "KeyPath{keys=" + keys + ", resolved=" + (resolvedElement != null) + '}';
    }
}
