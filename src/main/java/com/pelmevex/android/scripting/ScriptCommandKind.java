/*
 * The five operations a command can request; ScriptCommand.read maps the JSON "kind" string to one
 * of them by exact name.
 */
package com.pelmevex.android.scripting;

//---------------------------------------------------------------------------------------------------------------------
// Kind of command
//---------------------------------------------------------------------------------------------------------------------
public enum ScriptCommandKind
{
	Create,
	GetProperty,
	SetProperty,
	Method,
	Destroy
}
