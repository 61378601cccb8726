package com.android.volley;

import java.util.Map;

/**
 * 	<p>Add class to distinguish response from disk cache and network</p>
 */
public class NetworkResponseImmediate extends NetworkResponse {
	public final boolean isImmediateFromDiskCache;
	
	public NetworkResponseImmediate(byte[] data, Map<String, String> headers) {
		super(data, headers);
		// Always true here, so a response of this type can be told apart from a plain
		// NetworkResponse as one served from the disk cache.
		isImmediateFromDiskCache = true;
	}
	
}
