package com.soldaria.caloriecounter.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded cache of loaded items by id. Once full, the least recently used entry is dropped. It is
 * shared by the loaders' background tasks, so every access is synchronized.
 */
public class FoodManagerCache<T> {

    private final Map<String, T> items;

    public FoodManagerCache(final int capacity) {
        items = new LinkedHashMap<String, T>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
                return size() > capacity;
            }
        };
    }

    /**
     * Returns null when the id is not cached.
     */
    public synchronized T get(String id) {
        return items.get(id);
    }

    public synchronized void put(String id, T item) {
        items.put(id, item);
    }
}
