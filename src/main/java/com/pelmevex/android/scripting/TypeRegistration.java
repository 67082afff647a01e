/*
 * Describes one exposed Java type: its Type, a loadable full class name, an index, and concurrent
 * maps of method and property registrations keyed by name. register(Method) drops six method names
 * inherited from java.lang.Object and any method that has an interface-typed parameter, then
 * records each parameter under the positional names made by ReflectHelper. register(Field) records
 * a field name only once. processCommand relies on the full type name being set to load the class.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class TypeRegistration extends Registration
{
	protected Type _actualType;
	protected String _fullTypeName;
	protected int _index;
	private ConcurrentHashMap<String, MethodRegistration> _methods;
	private ConcurrentHashMap<String, PropertyRegistration> _properties;

	public TypeRegistration()
	{
		// Only the name gets a default; _fullTypeName and _actualType stay null until their
		// setters are called, and a Create on such a type fails.
		_name = "";
		_methods = new ConcurrentHashMap<String, MethodRegistration>();
		_properties = new ConcurrentHashMap<String, PropertyRegistration>();
	}

	public Type getActualType()
	{
		return _actualType;
	}

	public void setActualType(Type value)
	{
		_actualType = value;
	}

	public String getFullTypeName()
	{
		return _fullTypeName;
	}

	public void setFullTypeName(String fullTypeName)
	{
		_fullTypeName = fullTypeName;
	}

	public void setIndex(int index)
	{
		_index = index;
	}

	public int getIndex()
	{
		return _index;
	}

	public ConcurrentHashMap<String, MethodRegistration> getMethods()
	{
		return _methods;
	}

	public void setMethods(ConcurrentHashMap<String, MethodRegistration> methods)
	{
		_methods = methods;
	}

	public ConcurrentHashMap<String, PropertyRegistration> getProperties()
	{
		return _properties;
	}

	public void setProperties(ConcurrentHashMap<String, PropertyRegistration> properties)
	{
		_properties = properties;
	}

	/**
	 * The match is exact and case-sensitive, so every overload with one of these names is
	 * excluded.
	 */
	public Boolean isRestrictedMethod(String methodName)
	{
		Boolean rc = false;
		String list[] =
		{ "notify", "notifyAll", "hashCode", "equals", "wait", "getClass" };
		for (int i = 0; i < list.length; i++)
		{
			if (methodName.equals(list[i]))
			{
				rc = true;
				break;
			}
		}
		return rc;
	}

	public Boolean isRestrictedMethodParameter(Type parameters[])
	{
		Boolean rc = false;
		for (int pi = 0; pi < parameters.length; pi++)
		{
			String typeName = ReflectHelper.getSimpleParamName(parameters[pi], pi);
			// This works because getClassName keeps the "interface " prefix that Type.toString
			// gives interfaces; a Runnable parameter yields "interface java.lang.Runnable", and
			// the method is skipped.
			if (typeName.indexOf("interface") >= 0)
				rc = true;
			if (rc == true)
				break;
		}
		return rc;
	}

	public void register(Method method)
	{
		String methodName = method.getName();
		if (isRestrictedMethod(methodName) == true)
			return;
		Type parameters[] = method.getGenericParameterTypes();
		if (isRestrictedMethodParameter(parameters) == true)
			return;
		// Overloads share one registration keyed by name, and its return type is taken from the
		// first overload seen; foo(int) and foo(String) both add entries at position 0, as
		// "intParam0" and "stringParam0".
		MethodRegistration registration = _methods.get(methodName);
		if (registration == null)
		{
			registration = new MethodRegistration();
			registration.setName(methodName);
			registration.setReturnType(method.getGenericReturnType());
			_methods.put(methodName, registration);
		}
		for (int pi = 0; pi < parameters.length; pi++)
		{
			String paramName = ReflectHelper.getSimpleParamName(parameters[pi], pi);
			registration.register(paramName, parameters[pi], pi);
		}
	}

	public void register(Field field)
	{
		String fieldName = field.getName();
		// The first field seen with a name wins; a later field with the same name, such as a
		// superclass field hidden by a subclass, is ignored.
		PropertyRegistration registration = _properties.get(fieldName);
		if (registration == null)
		{
			registration = new PropertyRegistration();
			registration.setName(fieldName);
			Type fieldType = field.getGenericType();
			registration.register(fieldType);
			_properties.put(fieldName, registration);
		}
	}
}
