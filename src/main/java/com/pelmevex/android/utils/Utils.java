/*
 * Stateless static helpers for string checks, connectivity and storage state, stream reading, JSON
 * and regex extraction, time stamps and URL syntax. getStringFromAdResponse ties two of them
 * together: it uses regex extraction on the raw text when no JSON payload is given, and a JSON key
 * lookup otherwise.
 */
package com.pelmevex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	//Check if string is not null, not blank, and not "null"
	public static boolean isValidString( String string ) {
		// The "null" comparison is case-sensitive and uses the untrimmed string, so " null " and
		// "NULL" both pass.
		return ( string != null ) && 
				 ( string.trim().length() != 0 ) &&
				 ( string.compareTo("null") != 0) ;
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo         net = cm.getActiveNetworkInfo();
		
		// No active network yields false.
		return ( ( net != null ) && (net.isConnected()) );
	}
	
	public static String convertStreamToString( InputStream is ) {
	    // The \A delimiter makes the whole stream a single token, and an empty stream returns "".
	    Scanner s = new Scanner( is ).useDelimiter( "\\A" );
	    return s.hasNext() ? s.next() : "";
	}
	
	/**
	 * Returns null instead of throwing when the text is not a JSON object.
	 */
	public static JSONObject isReponseJSON( String HTML )
	{
		JSONObject json = null;
		
		try {
			json = new JSONObject( HTML );
		} catch (JSONException e) {}
		return json;
	}
	
	
	public static String getStringFromAdResponse( String HTML, JSONObject payload, String regex, String key ) {
		String str = null;
		if ( payload == null ) {
			str = getRegEx(HTML, regex, 1);
		} else {
			try{
				// A JSONException from the lookup is swallowed and leaves str null.
				str = getStringFromJSONNode(payload, key);
			} catch (JSONException ex) {}
		}
	
		return str;
	}
	
	/**
	 * Uses only the first match. A null text returns null, and a group number larger than the
	 * pattern defines throws IndexOutOfBoundsException.
	 */
	public static String getRegEx( String txt, String regex, int group ) { 
		if (txt == null) return null;
		
	    Pattern  pattern = Pattern.compile(regex);
	    Matcher  matcher = pattern.matcher(txt);
	    
	    boolean found = matcher.find();
	    String string = null;
	    
	    if ( found ) {
	    	string = matcher.group(group);
	    }

	    return string;
	}
	
	public static String getStringFromJSONNode( JSONObject payload, String key ) throws JSONException {
		String str = null;
		
		if ( ( payload != null ) && ( payload.has(key) ) ) {
			str = payload.getString(key);
		}
		
		return str;
	}
	
	public static boolean isSdCardPresent() {
		String CardState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only media return false.
		return CardState.equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getTimeStamp() {
		// Uses the default locale's pattern, so the output format varies by device.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

		return simpleDateFormat.format(new Date());
	}
	
	public static String getEpochTime() {
		// Whole seconds since the epoch, with the fractional second truncated.
		long timeInEpoch = System.currentTimeMillis() / 1000;
		return Long.toString(timeInEpoch);
	}
	
	public static boolean isValidURL( String response ) {
		try {
		  new URL(response);
		  return true;
		} catch (MalformedURLException e) {
			return false;
		}
		
	}
	
	/**
	 * Reads until end of stream in 16 KB chunks and leaves closing the stream to the caller.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		  int nRead;
		  byte[] data = new byte[16384];

		  while ((nRead = is.read(data, 0, data.length)) != -1) {
		    buffer.write(data, 0, nRead);
		  }

		  buffer.flush();

		  return buffer.toByteArray();
	}
	
}
