package com.elmeno.uhf.lib.adapters.newland.urm500;

import com.elmeno.uhf.lib.adapters.ResultSender;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tag cache of one result sender. Nothing starts its timer, so stopping it changes nothing.
 */
public class TagsCache {
    private static final Map<ResultSender, TagsCache> sCaches = new WeakHashMap<>();

    public static synchronized TagsCache getInstance(ResultSender sender) {
        TagsCache cache = sCaches.get(sender);
        if (cache == null) {
            cache = new TagsCache();
            sCaches.put(sender, cache);
        }
        return cache;
    }

    public void stopTimer() {
    }
}
