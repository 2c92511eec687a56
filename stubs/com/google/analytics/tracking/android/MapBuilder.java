/*
 * Stand-in for Google Analytics v3's MapBuilder (not served by any registry): it builds the map of
 * the event fields it is given, which the stand-in EasyTracker then drops.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> mFields = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.set("category", category);
		builder.set("action", action);
		builder.set("label", label);
		builder.set("value", value == null ? null : value.toString());
		return builder;
	}

	private void set(String key, String value) {
		if (value != null) {
			mFields.put(key, value);
		}
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mFields);
	}
}
