/*
 * Forwards script log text to Loggy under the Web-Logger tag.
 */
package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;

public class Logger{
	public void Log(String text){
		Loggy.log("Web-Logger", text);
	}
}
