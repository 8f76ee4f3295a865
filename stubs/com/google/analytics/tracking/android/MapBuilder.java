/*
 * Stand-in for the Google Analytics v3 MapBuilder (com.google.analytics.tracking.android), which no
 * registry here serves: builds the event's fields as a map for the EasyTracker stand-in to log.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mMap = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.mMap.put("&t", "event");
		builder.mMap.put("&ec", category);
		builder.mMap.put("&ea", action);
		builder.mMap.put("&el", label);
		builder.mMap.put("&ev", String.valueOf(value));
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}
