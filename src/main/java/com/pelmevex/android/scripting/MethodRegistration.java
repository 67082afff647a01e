/*
 * Records a reflected method's return type and its arguments, keyed by name, each with a position
 * index. sortArguments gives an index-ordered view that Builder uses to build parameter lists.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MethodRegistration extends Registration
{
	private Type _returnType;
	private ConcurrentHashMap<String, TypeRegistration> _arguments;

	public MethodRegistration(){
		_name = "";
		_arguments = new ConcurrentHashMap<String, TypeRegistration>();
	}

	public Type getReturnType(){
		return _returnType;
	}

	public void setReturnType(Type type){
		_returnType = type;
	}

	public ConcurrentHashMap<String, TypeRegistration> getArguments(){
		return _arguments;
	}
	
	/**
	 * Copies the entries into a list, sorts them by ascending index, and rebuilds a LinkedHashMap
	 * so the order survives. For example, {x:1, y:0} becomes y, x. Collections.sort is stable, so
	 * entries with equal indexes keep the hash map's iteration order.
	 */
	public Map<String, TypeRegistration> sortArguments(){
		//Retrieve the mapped variable (arguments)
		List<Map.Entry<String, TypeRegistration>> list = new LinkedList<Map.Entry<String, TypeRegistration>>(_arguments.entrySet());
		//Sort the map based on the index of the argument
		Collections.sort(list, new TypeRegistrationIndexComparator()); 
		//Convert the mapped entries into a map
		Map<String, TypeRegistration> result = new LinkedHashMap<String, TypeRegistration>();
	    for(Map.Entry<String, TypeRegistration> entry : list){
	        result.put(entry.getKey(), entry.getValue());
	    }
	    return result;
	}

	public void setArguments(ConcurrentHashMap<String, TypeRegistration> arguments){
		_arguments = arguments;
	}

	/**
	 * The first registration of a name wins: a later call with the same name changes nothing, even
	 * if its type or index differ.
	 */
	public void register(String name, Type type, int index){
		TypeRegistration registration = _arguments.get(name);
		if(registration == null){
			registration = new TypeRegistration();
			registration.setName(name);
			registration.setActualType(type);
			registration.setIndex(index);
			_arguments.put(name, registration);
		}
	}
	
	public class TypeRegistrationIndexComparator implements Comparator<Map.Entry<String, TypeRegistration>> {
		@Override
	    public int compare(Map.Entry<String, TypeRegistration> lhs, Map.Entry<String, TypeRegistration> rhs){
	        // Returns -1, 1 or 0 by comparing the two indexes; the final branch yields 0 either
	        // way.
	        return lhs.getValue().getIndex() < rhs.getValue().getIndex() ? -1 : lhs.getValue().getIndex() > rhs.getValue().getIndex() ? 1 : lhs.getValue().getIndex() == rhs.getValue().getIndex() ? 0 : 0;
	    }
	}
}
