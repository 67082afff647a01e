/*
 * Converts between reflected types and the strings the scripting bridge passes around. Class names
 * come from Type.toString with a leading "class " removed. Method parameters are encoded as names
 * such as intParam2, which carry both a long, float, int or String type and a position.
 * getSimpleParamName builds those names at registration, and getIndexFromParamName and
 * fromSimpleParamName read them back when a script call arrives, so the prefixes in all three must
 * stay in step. Lookups by name go through Class.forName, and failures are logged and give null or
 * an empty array instead of throwing.
 */
package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//---------------------------------------------------------------------------------------------------------------------
// Helper functions to do reflection mapping with strings
//---------------------------------------------------------------------------------------------------------------------
public class ReflectHelper 
{
	/**
	 * Class.toString puts this prefix only before ordinary classes; interfaces get "interface "
	 * and primitives get none, so those names pass through getClassName unchanged.
	 */
	private static String NAME_PREFIX = "class ";

	public static String getClassName(Type value)
	{
		String fullName = value.toString();
		if (fullName.startsWith(NAME_PREFIX))
			fullName = fullName.substring(NAME_PREFIX.length());
		return fullName;
	}
	
	public static String getSimpleClassName(Type value)
	{
		String className = getClassName(value);
		// lastIndexOf gives -1 when there is no period, so substring(0) returns the whole name;
		// for example "java.lang.String" gives "String" and "int" stays "int".
		int lastPeriod = className.lastIndexOf(".");
		return className.substring(lastPeriod + 1);
	}

	public static Method[] getPublicMethods(Type instanceType)
	{
		List<Method> methods = new ArrayList<Method>();
		try
		{
			// The name must load through Class.forName; a primitive such as "int" or an "interface
			// ..." name throws, and the catch below logs it and leaves the list empty.
			Class<?> c = Class.forName(ReflectHelper.getClassName(instanceType));
			Method[] items = c.getMethods();
			for (int i = 0; i < items.length; i++)
			{
				if (Modifier.isPublic(items[i].getModifiers()) )
					methods.add(items[i]);
			}
		}
		catch (Exception e) 
		{
			Loggy.log("Reflection", e.toString());
		}
			
		return methods.toArray(new Method[methods.size()]);
	}
	
	public static Field[] getPublicFields(Type instanceType)
	{
		List<Field> fields = new ArrayList<Field>();
		try
		{
			Class<?> c = Class.forName(ReflectHelper.getClassName(instanceType));
			Field[] items = c.getFields();
			for (int i = 0; i < items.length; i++)
			{
				if (Modifier.isPublic(items[i].getModifiers()) )
					fields.add(items[i]);
			}
		}
		catch (Exception e) 
		{
			Loggy.log("Reflection", e.toString());
		}
			
		return fields.toArray(new Field[fields.size()]);
	}
	
	public static String getSimpleParamName(Type type, int position)
	{
		String className = getClassName(type);
		// Only these four types get a positional name; for example an int at position 2 becomes
		// "intParam2", while any other type keeps its full class name and its position is lost.
		if (className.equals("long"))
			className = "longParam" + position;
		else if (className.equals("float"))
			className = "floatParam" + position;
		else if (className.equals("int"))
			className = "intParam" + position;
		else if (className.equals("java.lang.String"))
			className = "stringParam" + position;
		return className;
	}
	
	public static int getIndexFromParamName(String name)
	{
		// Stays 0 when no known prefix matches or the suffix is not a number, so such names sort
		// together with position 0.
		int index = 0;
		try
		{
			if (name.startsWith("longParam"))
				index = Integer.parseInt(name.replace("longParam", ""));
			if (name.startsWith("floatParam"))
				index = Integer.parseInt(name.replace("floatParam", ""));
			if (name.startsWith("intParam"))
				index = Integer.parseInt(name.replace("intParam", ""));
			if (name.startsWith("stringParam"))
				index = Integer.parseInt(name.replace("stringParam", ""));
		}
		catch (NumberFormatException nfe)
		{
			System.out.println("Could not parse " + nfe);
		}
		return index;
	}
	
	@SuppressWarnings({ "rawtypes" })
	public static Class fromSimpleParamName(String name)
	{
		// Gives the primitive classes themselves, not their wrappers, so getMethod can match
		// signatures declared with long, float or int; any other name is loaded as a class and
		// gives null if loading fails.
		Class c = null;
		if (name.startsWith("longParam"))
			c = long.class;
		else if (name.startsWith("floatParam"))
			c = float.class;
		else if (name.startsWith("intParam"))
			c = int.class;
		else if (name.startsWith("stringParam"))
			c = String.class;
		else
		{
			try
			{
				c = Class.forName(name);
			}
			catch (Exception e)
			{
				Loggy.log("Reflection", e.toString());
			}
		}
		return c;
	}
	
	@SuppressWarnings("rawtypes")
	public static Class fromClassName(String value)
	{
		// Returns null on failure, so callers that use the result at once throw inside their own
		// try blocks.
		Class c = null;
		try
		{
			c = Class.forName(value);
		}
		catch (Exception e)
		{
			Loggy.log("Reflection", e.toString());
		}
		return c;
	}
}
