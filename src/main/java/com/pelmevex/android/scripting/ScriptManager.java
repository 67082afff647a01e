/*
 * Bridges a WebView's JavaScript to Java objects. Classes are registered per namespace into a
 * TypeRegistry, and JavaScript calls raiseCommand on the "mbx_internal" interface with a JSON
 * command. processCommand then creates an instance, reads or writes a public field, invokes a
 * method or drops an instance, and answers with a JSON string holding the call index, instance id
 * and an is_valid flag. Instances are kept in an InstanceRepository under string ids that later
 * commands quote back. execCommand takes the same path from Java and reports the outcome by
 * calling a pelmevexTypesRan* JavaScript function on the main thread. Until setView is given a
 * view, JavaScript cannot reach the manager and execJS does nothing.
 */
package com.pelmevex.android.scripting;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmevex.android.utils.Loggy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScriptManager 
{
	/**
	 * Bound to the main looper, so every loadUrl posted through it runs on the UI thread whatever
	 * thread execJS is called from.
	 */
	private static final Handler _handler = new Handler(Looper.getMainLooper());
	private static ScriptManager _instance;
	   
	private WebView _view;
	private InstanceRepository _instances;
	private TypeRegistry _types;
	private Builder _builder;
	
	public static synchronized ScriptManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new ScriptManager();
		}
		return _instance;
	}

	/**
	 * The Builder gets the same TypeRegistry instance, so emit reflects every register call made
	 * before it.
	 */
	private ScriptManager()
	{
		_instances = new InstanceRepository();
		_types = new TypeRegistry();
		_builder = new Builder(_types);
	}

	public void register(String namespaceName, Type classType)
	{
		// An existing namespace entry is reused, so several classes registered under one name all
		// land in the same NamespaceRegistration.
		NamespaceRegistration registration = _types.getNamespaces().get(namespaceName);
		if (registration == null)
		{
			registration = new NamespaceRegistration();
			registration.setName(namespaceName);
			_types.getNamespaces().put(namespaceName, registration);
		}
		registration.Register(classType);
	}

	public String emit(Boolean withTags)
	{
		return _builder.emit(withTags);
	}

	public void setView(WebView view)
	{
		// A null view is ignored and any earlier view stays in use; JavaScript must be enabled for
		// the interface added below to be callable from the page.
		if (view != null)
		{
			_view = view;
			WebSettings settings = _view.getSettings();
			settings.setJavaScriptEnabled(true); 
			settings.setAllowFileAccess(true); 
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setAppCacheEnabled(false);
			_view.addJavascriptInterface(new ScriptWebInterface(this), "mbx_internal");
		}
	}

	/**
	 * Each branch builds its reply by string concatenation. Every failure in Create, GetProperty,
	 * SetProperty and Method is caught there and turned into is_valid false, so a bad command
	 * never throws back into the WebView.
	 */
	private String processCommand(ScriptCommand command)
	{
		Class typeClass = null;
		Object instance = null;
		Object result = null;
		String retVal = "";
		switch (command.getKind())
		{
		case Create:
		{
			// find returns null for an unregistered namespace, and the call on it then throws
			// inside the try; the class also needs a public no-argument constructor.
			TypeRegistration type = _types.find(command.getNamespace(), command.getType());
			try
			{
				typeClass = ReflectHelper.fromClassName(type.getFullTypeName());
				Constructor constr = typeClass.getConstructor();
				instance = constr.newInstance();
				String id = _instances.add(instance);
				command.setId(id);
				// For example, index 3 and id "abc" give { "index" : 3, "id" : "abc", "is_valid" :
				// true }.
				retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + id + "\", \"is_valid\" : true }";
			}
			catch (Exception e)
			{
				retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"\", \"is_valid\" : false }";
				Loggy.log("Scripting", "Unable to create the type." + e.toString());
			}
			break;
		}
		case GetProperty:
		{
			TypeRegistration type = _types.find(command.getNamespace(), command.getType());
			Object o = _instances.find(command.getId());
			try
			{
				typeClass = ReflectHelper.fromClassName(type.getFullTypeName());
				Field field = typeClass.getField(command.getName());
				Object fieldValue = field.get(o);
				// The field value goes through String.valueOf and is then quoted, so the result is
				// always a JSON string; an int 5 gives "5" and a null value gives "null".
				retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : " + JSONObject.quote(String.valueOf(fieldValue)) + ", \"is_valid\" : true }";
			}
			catch (Exception e)
			{
				retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"\", \"is_valid\" : false }";
				Loggy.log("Scripting", "Unable to get property." + e.toString());
			}
			break;
		}
		case SetProperty:
		{
			TypeRegistration type = _types.find(command.getNamespace(), command.getType());
			Object o = _instances.find(command.getId());
			ArrayList<Class> parameters = new ArrayList<Class>();
			ArrayList<Object> arguments = new ArrayList<Object>();
			if (command.getArguments().size() > 0)
			{
				for (Map.Entry<String, Object> entry : command.getArguments().entrySet()) 
				{
					String key = entry.getKey();
					Object value = entry.getValue();
					parameters.add(ReflectHelper.fromSimpleParamName(key));
					arguments.add(value);
				}
			}
			try
			{
				// Field.set unboxes and widens but never narrows, so an Integer argument fits an
				// int or long field, while a Double sent to a float field throws and yields
				// is_valid false.
				Field field = o.getClass().getField(command.getName());
				// Only the first argument in the map's iteration order is assigned, so a set
				// command should carry exactly one argument.
				if (arguments.size() > 0)
					field.set(o, arguments.get(0));
				retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : \"false\", \"is_valid\" : true }";
			}
			catch (Exception e)
			{
				retVal = "{ \"index\" : \"" + command.getIndex() + "\", \"id\" : \"" + command.getId() + "\", \"result\" : false, \"is_valid\" : false }";
				Loggy.log("Scripting", "Unable to set property." + e.toString());
			}
			break;
		}
		case Method:
		{
			TypeRegistration type = _types.find(command.getNamespace(), command.getType());
			Object o = _instances.find(command.getId());
			ArrayList<Class> parameters = new ArrayList<Class>();
			ArrayList<Object> arguments = new ArrayList<Object>();

			if (command.getArguments().size() > 0)
			{
				// Sorting by the numeric suffix lines the arguments up with the signature; for
				// example {stringParam1: "a", intParam0: 2} becomes intParam0, stringParam1, and
				// the lookup is for name(int, String).
				Map<String, Object> args = sortArguments(command.getArguments());
				for (Map.Entry<String, Object> entry : args.entrySet()) 
				{
					String key = entry.getKey();
					Object value = entry.getValue();
					parameters.add(ReflectHelper.fromSimpleParamName(key));
					// JSON numbers with a fraction arrive as doubles; round them to int, keep them for floats
					if(value instanceof Double) {
						double tempD = ((Double) entry.getValue()).doubleValue();
						int tempI = (int) Math.round(tempD);
						// For example, 2.6 becomes the Integer 3 for an int or long parameter and
						// 2.6f for a float one; an Integer sent for a float parameter is left
						// alone, and invoke widens it.
						value = key.startsWith("floatParam") ? (Object) (float) tempD : tempI;
					}
					arguments.add(value);
				}
			}
			try
			{
				// getMethod needs the exact parameter classes, so a misspelled name, a wrong
				// prefix or a missing position throws NoSuchMethodException and gives is_valid
				// false.
				Method method = o.getClass().getMethod(command.getName(), parameters.toArray(new Class[parameters.size()]));
				// A void method leaves result null, so it gets the same "false" reply as a method
				// that returns null.
				if (method.getReturnType().equals(Void.TYPE))
					method.invoke(o, arguments.toArray(new Object[arguments.size()]));
				else
					result = method.invoke(o, arguments.toArray(new Object[arguments.size()]));
				if (result == null)
				{
					retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : \"false\", \"is_valid\" : true }";
				}
				else
				{
					String value;
					if (result instanceof Map<?, ?>)
					{
						value = new JSONObject((Map<?, ?>) result).toString();
						Loggy.script("result=" + value + "=" + result);
					}
					else
					{
						// Numbers and Booleans go into the reply raw and anything else is quoted;
						// for example 42 gives "result" :42, and "hi" gives "result" :"hi".
						value = result instanceof Number || result instanceof Boolean ? result.toString() : JSONObject.quote(result.toString());
						Loggy.script("result=" + value);
					}
					retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" :" + value + ", \"is_valid\" : true }";
					Loggy.script("retVal=" + retVal);
				}
			}
			catch (Exception e)
			{
				retVal = "{ \"index\" : \"" + command.getIndex() + "\", \"id\" : \"" + command.getId() + "\", \"result\" : false, \"is_valid\" : false }";
				Loggy.log("Scripting", "Unable to run method " + command.getName() + " with exception : " + e.toString());
			}
			break;
		}
		case Destroy:
		{
			// Destroy does no lookup and has no try, and it reports is_valid true whatever remove
			// did with the id.
			_instances.remove(command.getId());
			retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"is_valid\" : true }";
			break;
		}
		}
		return retVal;
	}
	
	
	private void execScript(final WebView view, final String source)
	{
		_handler.post(new Runnable() 
		{ 
			public void run() 
			{
				try
				{
					// A javascript: URL runs the source in the page currently loaded in the view.
					view.loadUrl("javascript:" + source);
				}
				catch (Exception e)
				{
			    	Loggy.log("Scripting", e.toString());
				}
			}
		});
	}
	
	public void execJS(String source)
	{
		if (_view != null)
		{
			Loggy.script("execJS=" + source);
			execScript(_view, source);
		}
	}
	
	/**
	 * WebView calls raiseCommand on its own background thread and hands the returned string
	 * straight back to the JavaScript caller, so processCommand runs on that thread and not on the
	 * UI thread.
	 */
	private class ScriptWebInterface
	{
		private ScriptManager _manager;
		public ScriptWebInterface(ScriptManager manager)
		{
			_manager = manager;
		}
		
		@JavascriptInterface
		@SuppressWarnings("unused")
		public String raiseCommand(String inputJSON)
		{
			ScriptCommand command = new ScriptCommand();
			Loggy.script("javaScriptInterface=" + inputJSON);
			command.read(inputJSON);
			return _manager.processCommand(command);
		}
	}
	
	/**
	 * The reply JSON is passed to JavaScript as a quoted string, which the page must parse; Create
	 * sends only the index and the new id, for example pelmevexTypesRanCreate(3, "abc").
	 */
	public void execCommand(String cmd)
	{
		ScriptCommand command = new ScriptCommand();
		command.read(cmd);
		String result = processCommand(command);
		Loggy.script("execCommand=" + result);
		switch (command.getKind())
		{
		case Create:
			Loggy.script("execjs=pelmevexTypesRanCreate(" + command.getIndex() + ", " + JSONObject.quote(command.getId()) + ")");
			execJS("pelmevexTypesRanCreate(" + command.getIndex() + ", " + JSONObject.quote(command.getId()) + ")");
			break;
		case GetProperty:
			Loggy.script("execjs=pelmevexTypesRanGetProperty(" + JSONObject.quote(command.getId()) + ", " + JSONObject.quote(result) + ")");
			execJS("pelmevexTypesRanGetProperty(" + JSONObject.quote(command.getId()) + ", " + JSONObject.quote(result) + ")");
			break;
		case SetProperty:
			Loggy.script("execjs=pelmevexTypesRanSetProperty(" + JSONObject.quote(command.getId()) + ")");
			execJS("pelmevexTypesRanSetProperty(" + JSONObject.quote(command.getId()) + ")");
			break;
		case Method:
			Loggy.script("execjs=pelmevexTypesRanMethod(" + JSONObject.quote(command.getId()) + ", " + JSONObject.quote(result) + ")");
			execJS("pelmevexTypesRanMethod(" + JSONObject.quote(command.getId()) + ", " + JSONObject.quote(result) + ")");
			break;
		case Destroy:
			Loggy.script("execjs=pelmevexTypesRanDestroy(" + JSONObject.quote(command.getId()) + ")");
			execJS("pelmevexTypesRanDestroy(" + JSONObject.quote(command.getId()) + ")");
			break;
		}
	}
	
	/**
	 * Collections.sort is stable, so entries with equal indexes keep their HashMap order; names
	 * without a known prefix count as index 0 and sort first.
	 */
	public Map<String, Object> sortArguments(HashMap<String, Object> arguments)
	{
		List<Map.Entry<String, Object>> list = new LinkedList<Map.Entry<String, Object>>(arguments.entrySet());

		//sort list based on comparator
		Collections.sort(list, new ArgumentOrderComparator());

		//put sorted list into map again
        //LinkedHashMap make sure order in which keys were inserted
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Iterator<Map.Entry<String, Object>> it = list.iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Orders entries by ascending numeric suffix of their names, returning -1, 0 or 1.
	 */
	public class ArgumentOrderComparator implements Comparator<Map.Entry<String, Object>> 
	{
		@Override
		public int compare(Map.Entry<String, Object> lhs,
				Map.Entry<String, Object> rhs) {
			int lhsIndex = ReflectHelper.getIndexFromParamName(lhs.getKey());
			int rhsIndex = ReflectHelper.getIndexFromParamName(rhs.getKey());
			return (lhsIndex < rhsIndex) ? -1 : (lhsIndex > rhsIndex) ? 1 : (lhsIndex == rhsIndex) ? 0 : 0;
		}
	}
}
