/*
 * Wraps a Gson JsonElement so lookups never return null. The constructor turns null into JsonNull,
 * so get gives a null node for a missing key or a non-object. The as methods answer null, 0 or the
 * default instead of throwing. merge builds a new object from two nodes, and parse is the entry
 * point from text.
 */
package com.zenletia.sdk.base.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Read-only view of a JSON value. A missing member is a null node, whose values are null or the
 * default, so lookups chain without checks.
 */
public class JsonNode {
    /**
     * Never null after construction; a missing value is JsonNull.INSTANCE, which is also what
     * toJsonElement returns for it.
     */
    private final JsonElement element;

    public JsonNode(JsonElement element) {
        this.element = element == null ? JsonNull.INSTANCE : element;
    }

    /**
     * A malformed string makes Gson's parser throw; no null node is made for it.
     */
    public static JsonNode parse(String json) {
        return new JsonNode(JsonParser.parseString(json));
    }

    /**
     * The members of a and b in one object, b's winning where both have one.
     */
    public static JsonNode merge(JsonNode a, JsonNode b) {
        JsonObject union = new JsonObject();
        // a is copied first and b second, so JsonObject.add replaces a's value with b's on a
        // shared key. A null or non-object node is skipped, so merging two such nodes gives an
        // empty object.
        for (JsonNode node : new JsonNode[]{a, b}) {
            if (node != null && node.element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : node.element.getAsJsonObject().entrySet()) {
                    union.add(e.getKey(), e.getValue());
                }
            }
        }
        return new JsonNode(union);
    }

    public JsonNode get(String key) {
        return new JsonNode(element.isJsonObject() ? element.getAsJsonObject().get(key) : null);
    }

    /**
     * Unlike get, this needs an array and an index below size(); on anything else Gson throws
     * instead of giving a null node.
     */
    public JsonNode getAt(int index) {
        return new JsonNode(element.getAsJsonArray().get(index));
    }

    public int size() {
        return element.isJsonArray() ? element.getAsJsonArray().size() : 0;
    }

    public String asString() {
        return element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * A string primitive goes through Integer.parseInt, so "12" gives 12, while "abc" or true ends
     * in the caught NumberFormatException and gives null.
     */
    public Integer asInteger() {
        try {
            return element.isJsonPrimitive() ? element.getAsInt() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int asInt(int defaultValue) {
        Integer value = asInteger();
        return value == null ? defaultValue : value;
    }

    public JsonElement toJsonElement() {
        return element;
    }
}
