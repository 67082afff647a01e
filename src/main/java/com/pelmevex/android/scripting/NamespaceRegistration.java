/*
 * Groups types under one namespace name, keyed by simple class name. Register adds each type's
 * public methods and fields to its TypeRegistration.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class NamespaceRegistration extends Registration
{
	private ConcurrentHashMap<String, TypeRegistration> _types; 

	public NamespaceRegistration(){
		_name = "";
		_types = new ConcurrentHashMap<String, TypeRegistration>();
	}

	public ConcurrentHashMap<String, TypeRegistration> getTypes(){
		return _types;
	}

	public void setTypes(ConcurrentHashMap<String, TypeRegistration> value){
		_types = value;
	}
	
	/**
	 * Because the key is the simple class name, classes with the same simple name in different
	 * packages share one registration, which keeps the first type and full name seen. Registering
	 * again passes all public methods and fields to that existing entry once more.
	 */
	public void Register(Type type){
		String fullTypeName = ReflectHelper.getClassName(type);
		String className = ReflectHelper.getSimpleClassName(type);
		TypeRegistration registration = _types.get(className);
		if(registration == null){
			registration = new TypeRegistration();
			registration.setName(className);
			registration.setActualType(type);
			registration.setFullTypeName(fullTypeName);
			_types.put(className, registration);
		}
			
		Method[] methods = ReflectHelper.getPublicMethods(type);
		for(int mi = 0; mi < methods.length; mi++){
			registration.register(methods[mi]);
		}
		Field[] fields = ReflectHelper.getPublicFields(type);
		for(int fi = 0; fi < fields.length; fi++){
			registration.register(fields[fi]);
		}
	}
}
