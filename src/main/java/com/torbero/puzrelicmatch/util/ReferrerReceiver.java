/*
 * Receives an install-referrer broadcast and keeps only its utm_source value, stored in the
 * private "DEFAULT" SharedPreferences under "InstallReferral". splitQuery parses the referrer
 * query string into ordered key lists for onReceive to read.
 */
package com.torbero.puzrelicmatch.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		String referrer = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			referrer = extras.getString("referrer");
		}
		// Only referrers carrying a utm_source are stored.
		if (referrer !=null && referrer.length() > 0 && referrer.indexOf("utm_source=") > -1) {
			try {
				Map<String,List<String>> mappedQuery = splitQuery(referrer);
				// For "utm_source=my%20site&utm_medium=cpc" this yields "my site". If the text
				// only appears inside another key, get returns null and the NullPointerException
				// is caught below.
				referrer =mappedQuery.get("utm_source").get(0);
			
			String DEFAULT ="DEFAULT";
				SharedPreferences settings = context.getSharedPreferences(DEFAULT, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("InstallReferral", referrer);
				editor.commit();

			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Keys and values are URL-decoded as UTF-8 and kept in first-seen order, and repeated keys
	 * append to one list. For example, "a=1&a=2&b" gives {a:[1,2], b:[null]}. A pair with no '=',
	 * or one starting with '=', keeps its raw text as the key and gets a null value.
	 */
	public static Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException {
		final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
		final String[] pairs = query.split("&");
		for (String pair : pairs) {
			final int idx = pair.indexOf("=");
			final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
			if (!query_pairs.containsKey(key)) {
				query_pairs.put(key, new LinkedList<String>());
			}
			final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
			query_pairs.get(key).add(value);
		}
		return query_pairs;
	}

}
