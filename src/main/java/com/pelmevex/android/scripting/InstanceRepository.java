/*
 * Maps random UUID strings to host objects so script-side instances can refer to them by id. find
 * returns null for unknown ids, and remove ignores them.
 */
package com.pelmevex.android.scripting;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceRepository
{
	private Map<String, Object> _instances;

	public InstanceRepository(){
		_instances = new HashMap<String, Object>();
	}
	
	public String add(Object item){
		String id = generateID();
		_instances.put(id, item);
		return id;
	}

	public Object find(String id){
		return _instances.containsKey(id) ? _instances.get(id) : null;
	}

	public void remove(String id){
		if(_instances.containsKey(id))
			_instances.remove(id);
	}

	private String generateID(){
		return UUID.randomUUID().toString();
	}
}
