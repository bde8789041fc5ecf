/*
 * Pushwoosh SDK stand-in: TagsBundle (named tag values).
 */
package com.pushwoosh.tags;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TagsBundle {
    private final Map<String, Object> tags;

    private TagsBundle(Map<String, Object> tags) {
        this.tags = new LinkedHashMap<>(tags);
    }

    @Override
    public String toString() {
        return tags.toString();
    }

    public static final class Builder {
        private final Map<String, Object> tags = new LinkedHashMap<>();

        /**
         * Pushwoosh's Builder also has putInt, putBoolean and putList; only strings here.
         */
        public Builder putString(String key, String value) {
            tags.put(key, value);
            return this;
        }

        public TagsBundle build() {
            return new TagsBundle(tags);
        }
    }
}
