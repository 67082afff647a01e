/*
 * Builds a delimited key-value query string appended to an optional base URL, with the delimiters
 * supplied by subclasses. Values pass through the character mapper and optional URL encoding
 * before storage. renderOrder keeps each name's first-insertion position, so toString emits fields
 * in that order, or in a fixed smartclip order when the base URL contains that word.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.workflow.CharacterMapper;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EncodedKeyValues {
	private static final Comparator<String> smartClipComparer = new SmartClipComparer();
	protected Map<String,String> items = new HashMap<String,String>();
	ArrayList<String> fieldReplaceChars = new ArrayList<String>();
	/**
	 * Holds each name once, in the order it was first set; setting an existing name replaces its
	 * value but keeps its position.
	 */
	ArrayList<String> renderOrder = new ArrayList<String>(); 
	final String queryDelimiter;
	protected final String fieldDelimiter;
	protected final String valueDelimiter;

	
	protected final CharacterMapper mapper;
	protected String url;
	
	protected EncodedKeyValues(String queryDelimiter, String fieldDelimiter, String valueDelimiter,
			CharacterMapper characterMapper) {
		this.queryDelimiter = queryDelimiter;
		this.fieldDelimiter = fieldDelimiter;
		this.valueDelimiter = valueDelimiter;
	
		this.mapper = characterMapper;
	}
	
	public void setUrl(String url) {
		this.url  = url;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public void setItem(String name, long  value) {
		setItem(name, String.valueOf(value), true);
	}
	public void setItem(String name, long  value, boolean urlEncode) {
		setItem(name, String.valueOf(value), urlEncode);
	}
	
	public void setItem(String name, String value) {
		setItem(name, value, true);
	}
	
	/**
	 * Any exception from mapping or encoding is dropped silently.
	 */
	public void setItem(String name, String value, boolean urlEncode) {
		try {
			String mapped = this.mapper.replace(value);
			if (!items.containsKey(name))
				this.renderOrder.add(name);
			items.put(name, urlEncode ? URLEncoder.encode(mapped,"UTF-8") : mapped);
		} catch (Exception ex) {

		}
	}
	public void setItems(Map<String,String> other) {
		this.setItems(other, true);
	}
	
	public void setItems(Map<String,String> other, boolean useEscaping) {
		if (other != null)
			for(Map.Entry<String, String> item : other.entrySet()) {
				this.setItem(item.getKey(), item.getValue(), useEscaping);
			}
	}
	
	/**
	 * Both delimiters are regular expressions for String.split; with & and =, a=1&b&c=2=3 sets a=1
	 * and c=2 and skips b. Parsed values are URL-encoded as they are stored.
	 */
	public void parseItems(String url) {
		if (url != null) {
			String[] fields = url.split(fieldDelimiter);
			for(String f : fields) {
				String[] vals = f.split(valueDelimiter);
				if (vals.length >= 2) {
					this.setItem(vals[0], vals[1], true);
				}
			}
		}
	}
	
	public String getItem(String name) {
		return items.get(name);
	}
	
	public URL toURL() throws MalformedURLException {
		return new URL(this.toString());
	}
	
	public URI toURI() throws URISyntaxException {
		return new URI(this.toString());
	}
	
	public String toString() {
		// The sort reorders renderOrder in place, so later output keeps the new order.
		if (url != null && url.indexOf("smartclip") >= 0) // for smartclip specifically
			Collections.sort(renderOrder, smartClipComparer);
		
		StringBuffer out = new StringBuffer();
	
		if (url != null) {
			out.append(url);
			if (renderOrder.size() > 0)
				out.append(this.queryDelimiter);
		}
		
		// With url u, delimiters ?, & and =, and items x=1 then y=2, the result is u?x=1&y=2; with
		// no items it is just the url, or empty when url is null.
		if (renderOrder.size() > 0) {
			for(int i = 0;i < renderOrder.size()-1; i++) {
				String name = renderOrder.get(i);
				out.append(name);
				out.append(this.valueDelimiter);
				out.append(items.get(name));
				out.append(this.fieldDelimiter);
			}
			String name = renderOrder.get(renderOrder.size()-1);
			out.append(name);
			out.append(this.valueDelimiter);
			out.append(items.get(name));
		}
		return out.toString();
	}
	
	static class SmartClipComparer implements Comparator<String> {

		@Override
		public int compare(String s1, String s2) {
			int result = 0;
			String[] list = new String[] {
				"t", "p", "pl", "sz", "rnd"
			};
			
			// Names t, p, pl, sz and rnd come first in that order, and others follow
			// alphabetically; so rnd, a, t sorts to t, rnd, a.
			for(int index = 0; index < list.length; index++) {
				String v = list[index];
				
				if (s1.equals(v) && s2.equals(v))
					return 0;
				else if (s1.equals(v))
					return -1;
				else if (s2.equals(v))
					return 1;
			}
			result = s1.compareTo(s2);
			return result;
		}
	}
}
