/*
 * Static logging wrappers that send messages to the Android log under a fixed tag per category.
 * Each category method forwards to one of the two log overloads: plain messages go at info level,
 * and messages with a throwable go at debug level. The public Enabled flag gates every call, and
 * logAll writes long strings in pieces.
 */
package com.pelmevex.android.utils;

import android.util.Log;

public class Loggy
{
	public static final String SERVICE    = "PelmeVexService";
	public static final String PLAYER     = "PelmeVexPlayer";
	public static final String PROXY      = "PelmeVexProxy";
	public static final String ACTIVITY   = "AdViewActivity";
	public static final String CONTROLLER = "AdController";
	public static final String DELEGATE   = "Delegate";
	public static final String STORAGE    = "StorageManager";
	public static final String MANIFEST   = "ManifestManager";
	public static final String SCRIPT     = "ScriptManager";
	public static final String WORKFLOW   = "workflow";
	public static final String ADSOURCE   = "AdSourceManager";
	public static final String ADPROVIDER = "AdSourceProvider";
	public static final String FACEBOOK = "Facebook";
	public static final String TRACKER 	  = "Tracker";
	public static final String API        = "PelmeVexAPI";
	public static final String ADVIEWGROUP = "AdViewGroup";

	/**
	 * Public and mutable. Setting it to false silences log, both overloads, and logAll, and with
	 * them every category method.
	 */
	public static boolean Enabled = true;

	public static void init(){
	}

	public static void show(String attr)
	{

	}
	public static void hide(String attr)
	{

	}
	public static void hideAll()
	{

	}
	public static void showAll()
	{

	}
	/**
	 * Info level. Every single-argument category method lands here.
	 */
	public static void log(String attr, String message)
	{
		if (Enabled)
		{
			Log.i(attr, message);
		}
	}
	/**
	 * Debug level, with the throwable's stack trace appended by Log.d.
	 */
	public static void log(String attr, String message, Throwable e)
	{
		if (Enabled)
		{
			Log.d(attr, message, e);
		}
	}
	public static void service(String message) 
	{
		log(SERVICE, message);
	}
	public static void proxy(String message) 
	{
		log(PROXY, message);
	}
	public static void activity(String message)
	{
		log(ACTIVITY, message);
	}
	public static void adViewGroup(String message){
		log(ADVIEWGROUP, message);
	}
	public static void player(String message)
	{
		log(PLAYER, message);
	}
	public static void controller(String message)
	{
		log(CONTROLLER, message);
	}
	public static void delegate(String message)
	{
		log(DELEGATE, message);
	}
	public static void storage(String message)
	{
		log(STORAGE, message);	
	}
	public static void manifest(String message)
	{
		log(MANIFEST, message);
	}
	public static void script(String message)
	{
		log(SCRIPT, message);
	}
	public static void service(String message, Throwable e) 
	{
		log(SERVICE, message, e);
	}
	public static void proxy(String message, Throwable e) 
	{
		log(PROXY, message, e);
	}
	public static void activity(String message, Throwable e)
	{
		log(ACTIVITY, message, e);
	}
	public static void player(String message, Throwable e)
	{
		log(PLAYER, message, e);
	}
	public static void controller(String message, Throwable e)
	{
		log(CONTROLLER, message, e);
	}
	public static void delegate(String message, Throwable e)
	{
		log(DELEGATE, message, e);
	}
	public static void storage(String message, Throwable e)
	{
		log(STORAGE, message, e);	
	}
	public static void manifest(String message, Throwable e)
	{
		log(MANIFEST, message, e);
	}
	public static void workflow(String message)
	{
		log(WORKFLOW, message);
	}
	
	public static void adsource(String message){
		log(ADSOURCE, message);
	}
	
	public static void adsource(String message, Throwable e){
		log(ADSOURCE, message, e);
	}
	
	public static void adprovider(String message){
		log(ADPROVIDER, message);
	}
	
	public static void adprovider(String message, Throwable e){
		log(ADPROVIDER, message, e);
	}
	
	public static void facebook(String message, Throwable e)
	{
		log(FACEBOOK, message, e);
	}

	public static void tracker(String message)
	{
		log(TRACKER, message);
	}
	public static void tracker(String message, Throwable e)
	{
		log(TRACKER, message, e);
	}
	public static void API(String message)
	{
		log(API, message);
	}
	public static void API(String message, Throwable e)
	{
		log(API, message, e);
	}
	
	/**
	 * Strings of 1024 characters or more go out in 1024-character pieces under the caller's own
	 * tag. For example, length 2500 gives count 2 and u 452, so the pieces are [0,1024),
	 * [1024,2048) and then [2048,2500). Length 2048 gives u 0 and exactly two pieces. A null
	 * string throws NullPointerException when Enabled is true.
	 */
	public static void logAll(String tag, String aString){
		if(Enabled){
			if(aString.length() >= 1024){
				int count = aString.length() / 1024;
				int u     = aString.length() % 1024;
				for ( int i = 0; i < count; i++ ) {
					Log.d(tag, aString.substring( i * 1024, ((i * 1024) + 1024) ));
				}
				if ( u != 0 ) Log.d(tag, aString.substring(aString.length() - u, (aString.length() - u) + u));
			} 
			else {
				Log.d(tag, aString);
			}
		}
	}
}
