/*
 * Holds a registration's name; TypeRegistration extends it and writes _name directly.
 */
package com.pelmevex.android.scripting;

public class Registration 
{
	protected String _name;
	
	public String getName()
	{
		return _name;
	}
	
	public void setName(String value)
	{
		_name = value;
	}
}
