/*
 * Holds a property's name and type; register and setType both just store the type.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Type;

public class PropertyRegistration extends Registration
{
	private Type _type;

	public PropertyRegistration(){
		_name = "";
	}

	public Type getType(){
		return _type;
	}
	
	public void setType(Type value){
		_type = value;
	}
	
	public void register(Type type){
		_type = type;
	}
}
