/*
 * Parses one JSON command from JavaScript into a kind, namespace, type name, call index, instance
 * id, member name and named arguments, which ScriptManager.processCommand dispatches on. A new
 * command starts from defaults, and read overwrites only the fields whose keys are present. Parse
 * errors are logged and not thrown, so a command that fails partway keeps the fields read before
 * the failure.
 */
package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// ---------------------------------------------------------------------------------------------------------------------
// Command sent down from JavaScript
// ---------------------------------------------------------------------------------------------------------------------
public class ScriptCommand 
{
	private ScriptCommandKind _kind;
	private String _namespace;
	private String _type;
	private int _index;
	private String _id;
	private String _name;
	private HashMap<String, Object> _arguments;
	
	/**
	 * With these defaults, a JSON command without "kind" is treated as Create, and a missing id,
	 * name or type stays an empty string.
	 */
	public ScriptCommand()
	{
		_kind = ScriptCommandKind.Create;
		_namespace = "";
		_type = "";
		_index = 0;
		_id = "";		
		_name = "";
		_arguments = new HashMap<String, Object>();
	}
	
	public void read(String value)
	{
		try 
		{
			JSONObject o = new JSONObject(value);
			if (o.has("kind"))
				_kind = ScriptCommandKind.valueOf(o.getString("kind"));
			if (o.has("namespace"))
				_namespace = o.getString("namespace");
			if (o.has("type"))
				_type = o.getString("type");
			if (o.has("index"))
				_index = o.getInt("index");
			if (o.has("id"))
				_id = o.getString("id");
			if (o.has("name"))
				_name = o.getString("name");
			
			// getJSONArray throws when "arguments" is absent, so every command needs that array,
			// even an empty one, or the argument map stays empty.
			JSONArray argsJSON = o.getJSONArray("arguments");
			for (int i = 0; i < argsJSON.length(); i++)
			{
				JSONObject argJSON = argsJSON.getJSONObject(i);
				// Unnamed entries are skipped, and a repeated name overwrites the earlier value;
				// the HashMap keeps no order, so argument positions must come from the names.
				if (argJSON.has("name"))
				{
					String name = argJSON.getString("name");
					Object val = argJSON.get("value");
					_arguments.put(name, val);
				}
			}
		}
		catch (Exception e)
		{
			Loggy.log("Scripting", e.toString());
		}		
	}
	
	public ScriptCommandKind getKind()
	{
		return _kind;
	}
	
	public void setKind(ScriptCommandKind kind)
	{
		_kind = kind;
	}
	
	public String getNamespace()
	{
		return _namespace;
	}
	
	public void setNamespace(String value)
	{
		_namespace = value;
	}
	
	public String getType()
	{
		return _type;
	}
	
	public void setType(String value)
	{
		_type = value;
	}
	
	public int getIndex()
	{
		return _index;
	}
	
	public void setIndex(int value)
	{
		_index = value;
	}
	
	public String getId()
	{
		return _id;
	}
	
	public void setId(String value)
	{
		_id = value;
	}

	public String getName()
	{
		return _name;
	}
	
	public void setName(String value)
	{
		_name = value;
	}

	public HashMap<String, Object> getArguments()
	{
		return _arguments;
	}
	
	public void setArguments(HashMap<String, Object> value)
	{
		_arguments = value;
	}
}
