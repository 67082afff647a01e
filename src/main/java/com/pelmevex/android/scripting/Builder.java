/*
 * Generates the JavaScript bridge for a TypeRegistry. The output is a fixed runtime, held in the
 * pelmevex_types object, followed by a constructor, getter/setter pairs, method stubs and a
 * Destroy function for each registered type. emit walks namespaces, then types, properties and
 * methods in their map iteration order and fills the format templates below. Each generated stub
 * copies its parameters into a local arguments array and hands them to a pelmevex_types helper,
 * which sends them as a JSON command. Commands go through mbx_internal.raiseCommand when that
 * object exists, and through window.location otherwise. Replies return through the global
 * pelmevexTypesRan* functions, which are reachable by name from outside the script. The templates
 * come in Begin/End pairs, and any ArgumentFormat pushes must be appended between the two halves.
 */
package com.pelmevex.android.scripting;

import java.util.Map;

/**
 * Holds no state besides the registry, so emit can be called again after more types are registered
 * and will reflect them.
 */
public class Builder
{
	//carriage return/line break character
	private static final String newLine = System.getProperty("line.separator");
	
	//Web Script tag
	private static final String ScriptTagBegin = "<script type='text/javascript'>";
	private static final String ScriptTagEnd = "</script>";

	//Namespace object format
	private static final String NamespaceFormat = "var %s = {};"; 

	//The low level object model for scripting support
	private static final String ObjectModelScript = 
	"var launchOnLoad = true; " + newLine +
	"var pelmevex_types = {}; " + newLine +
	"pelmevex_types.latest_index = 0; " + newLine +
	"pelmevex_types.instances = []; " + newLine +
	"pelmevex_types.findInstance = function(id){  " + newLine +
	"    for(var i = 0; i < pelmevex_types.instances.length; i++){ " + newLine +
	"        var instance = pelmevex_types.instances[i]; " + newLine +
	"        if(instance._id == id) " + newLine +
	"            return instance; " + newLine +
	"    } " + newLine + 
	"    return false; " + newLine +
	"}; " + newLine +
	"pelmevex_types.removeInstance = function(id){  " + newLine +
	"    for(var i = 0; i < pelmevex_types.instances.length; i++){ " + newLine +
	"        var instance = pelmevex_types.instances[i]; " + newLine +
	"        if(instance._id == id) " + newLine + 
	"            pelmevex_types.instances.splice(i, 1); " + newLine +
	"    } " + newLine + 
	"}; " + newLine +
	"pelmevex_types.createCommand = function(kind, namespace, type, name, index, id, arguments){ " + newLine +
	"    var command = { " + newLine +
	"        kind : kind, " + newLine +
	"        namespace : namespace, " + newLine +
	"        type : type, " + newLine +
	"        name : name, " + newLine +
	"        index : index, " + newLine +
	"        id : id, " + newLine +
	"        arguments : arguments " + newLine +
	"    }; " + newLine +
	"    return  JSON.stringify(command); " + newLine +
	"}; " + newLine +
	"pelmevex_types.raiseCommand = function(cmd, fn){ " + newLine +
	"\t if(typeof mbx_internal.raiseCommand != 'undefined'){ " + newLine +
	"\t\tvar result = mbx_internal.raiseCommand(cmd);" + newLine +
	"\t\tvar resultObj = JSON.parse(result); " + newLine +
	"\t\tif(fn){ " + newLine +
	"\t\t\tfn(resultObj);" + 
	"\t\t}\t" + newLine +
	"\t } else{\t" + newLine +
	"         window.location = 'mbrix-command=' + cmd; " + newLine +
	"\t }" + newLine +
	"}; " + newLine +
	"pelmevex_types.create = function(namespace, type, o, arguments){ " + newLine +
	"    o._id = ''; " + newLine +
	"    pelmevex_types.instances.push(o); " + newLine +
	"    var index = pelmevex_types.instances.length - 1; " + newLine +
	"    var cmd = pelmevex_types.createCommand('Create', namespace, type, '', index, '', arguments); " + newLine +
	"    pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanCreate(r.index, r.id) }); " + newLine +
	"}; " + newLine +
	"pelmevex_types.setProperty = function(namespace, type, name, o, arguments){ " + newLine +
	"    var instance = pelmevex_types.findInstance(o._id); " + newLine +
	"    if(instance){ " + newLine +
	"        var cmd = pelmevex_types.createCommand('SetProperty', namespace, type, name, 0, instance._id, arguments); " + newLine +
	"         pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanSetProperty(r.id); }); " + newLine +
	"    } " + newLine +
	"}; " + newLine +
	"pelmevex_types.getProperty = function(namespace, type, name, o, fn){ " + newLine +
	"    var instance = pelmevex_types.findInstance(o._id); " + newLine +
	"    if(instance){ " + newLine +
	"        instance._fn = fn; " + newLine +
	"        var cmd = pelmevex_types.createCommand('GetProperty', namespace, type, name, 0, instance._id, []); " + newLine +
	"        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanGetProperty(r.id, r.result);  }); " + newLine +
	"    } " + newLine +
	"}; " + newLine +
	"pelmevex_types.method = function(namespace, type, name, o, arguments, fn){ " + newLine +
	"    var instance = pelmevex_types.findInstance(o._id); " + newLine +
	"    if(instance){ " + newLine +
	"        instance._fn = fn; " + newLine +
	"        var cmd = pelmevex_types.createCommand('Method', namespace, type, name, 0, instance._id, arguments); " + newLine +
	"        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanMethod(r.id, r.result); }); " + newLine +
	"    } " + newLine +
	"}; " + newLine +
	"pelmevex_types.destroy = function(namespace, type, o){ " + newLine +
	"    var instance = pelmevex_types.findInstance(o._id); " + newLine +
	"    if(instance){ " + newLine +
	"        var cmd = pelmevex_types.createCommand('Destroy', namespace, type, '', 0, instance._id, []); " + newLine +
	"        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanDestroy(r.id) }); " + newLine +
	"    } " + newLine +
	"}; " + newLine +
	"pelmevex_types.ranCreate = function(index, id){ " + newLine +
	"    var instance = pelmevex_types.instances[index]; " + newLine +
	"    instance._id = id; " + newLine +
	"}; " + newLine + 
	"pelmevex_types.ranGetProperty = function(id, result){ " + newLine +
	"    var instance = pelmevex_types.findInstance(id); " + newLine +
	"    if(instance){ " + newLine +
	"        var fn = instance._fn; " + newLine +
	"        if(fn){ " + newLine +
	"            fn(result); " + newLine +
	"        } " + newLine +
	"    } " + newLine +
	"}; " + newLine +
	"pelmevex_types.ranSetProperty = function(id){ " + newLine + 
	" " + newLine +
	"}; " + newLine + 
	"pelmevex_types.ranMethod = function(id, result){ " + newLine +
	"    var instance = pelmevex_types.findInstance(id); " + newLine +
	"    if(instance){ " + newLine +
	"        var fn = instance._fn; " + newLine +
	"        if(fn){ " + newLine +
	"            fn(result); " + newLine +
	"        } " + newLine +
	"    } " + newLine +
	"}; " + newLine +
	"pelmevex_types.ranDestroy = function(id){ " + newLine + 
	"    pelmevex_types.removeInstance(id); " + newLine +
	"}; " + newLine +
	" " + newLine + 
	"function pelmevexTypesRanCreate(index, id){ " + newLine + 
	"\tconsole.log('pelmevexTypesRanCreate('+ index +', '+ id +')'); " + newLine +
	"\tpelmevex_types.ranCreate(index, id); " + newLine + 
	"} " + newLine + 
	"function pelmevexTypesRanGetProperty(id, result){ " + newLine +
	"\tpelmevex_types.ranGetProperty(id, result); " + newLine +
	"} " + newLine +
	"function pelmevexTypesRanSetProperty(id){ " + newLine +
	"\tpelmevex_types.ranSetProperty(id); " + newLine + 
	"} " + newLine +
	"function pelmevexTypesRanMethod(id, result){ " + newLine + 
	"\tpelmevex_types.ranMethod(id, result); " + newLine + 
	"} " + newLine + 
	"function pelmevexTypesRanDestroy(id){ " + newLine + 
	"\tpelmevex_types.ranDestroy(id); " + newLine +
	"} " + newLine +
	" function onOrientationWillChange(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.orientationWillChange != 'undefined') MBRIX.orientationWillChange(); } " + newLine +
	" function onOrientationDidChange(orientation, width, height){ if(typeof MBRIX != 'undefined' && typeof MBRIX.orientationDidChange != 'undefined') MBRIX.orientationDidChange(orientation, width, height); } " + newLine +
	" function onApplicationDidEnterBackground(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.applicationDidEnterBackground != 'undefined') MBRIX.applicationDidEnterBackground(); } " + newLine +
	" function onApplicationWillEnterForeground(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.applicationWillEnterForeground != 'undefined') MBRIX.applicationWillEnterForeground(); } " + newLine +
	" function onPlayerPlaybackDidFinish(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackDidFinish != 'undefined') MBRIX.playerPlaybackDidFinish(); } " + newLine +
	" function onPlayerPlaybackStateDidChange(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackStateDidChange != 'undefined') MBRIX.playerPlaybackStateDidChange(); } " + newLine +
	" function onPlayerDurationAvailable(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerDurationAvailable != 'undefined') MBRIX.playerDurationAvailable(); } " + newLine +
	" function onOnWillClose(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.onWillClose != 'undefined') MBRIX.onWillClose(); } " + newLine +
	" function onShouldRotateToOrientation(image){ if(typeof MBRIX != 'undefined' && typeof MBRIX.shouldRotateToOrientation != 'undefined') MBRIX.shouldRotateToOrientation(image); } " + newLine +
	" " + newLine;

	//Script for creating a typedef. This will create a function in the namespace.
	//The user will use the 'new' operator and the contructor function to create the object
	//which can be used to invoke methods and set/get properties
	private static final String TypeConstructorFormatBegin = 
	"%s.%s = function(%s){ " + newLine + 
	" var arguments = []; " + newLine;
	
	/**
	 * The this passed to create is the new object. create pushes it onto pelmevex_types.instances
	 * and sends its array position as the command index. ranCreate later writes the reply's id
	 * into _id, and every later call on the object looks it up by that _id.
	 */
	private static final String TypeConstructorFormatEnd = 
	"pelmevex_types.create('%s', '%s', this, arguments); " + newLine +
	" };";
	
	//Script for creating a method on the prototype of a typedef. The user will invoke the
	//returned method.
	private static final String MethodFormatBegin = 
	"%s.%s.prototype.%s = function(){ " + newLine +
	" var arguments = []; " + newLine;

	/**
	 * The fourth %s takes the comma-joined parameter names from join, already ordered by index,
	 * e.g. "a,b" gives function(a,b).
	 */
	private static final String MethodWithArgsFormatBegin = 
		"%s.%s.prototype.%s = function(%s){ " + newLine +
		" var arguments = []; " + newLine;
	
	/**
	 * Passes false as the callback, so when the reply reaches ranMethod there is no function to
	 * call and the result is dropped.
	 */
	private static final String MethodFormatEnd = 
	"pelmevex_types.method('%s', '%s', '%s', this, arguments, false); " + newLine +
	 " };";
	
	/**
	 * Used when the method returns a value but takes no parameters: the only parameter is the
	 * callback that receives the result.
	 */
	private static final String MethodWithReturnFormatBegin = 
	"%s.%s.prototype.%s = function(fn){ var arguments = []; " + newLine;

	/**
	 * The callback always comes after the declared parameters, e.g. function(a,b, fn), so callers
	 * pass it last.
	 */
	private static final String MethodWithReturnWithArgsFormatBegin = 
		"%s.%s.prototype.%s = function(%s, fn){ " + newLine +
		" var arguments = []; " + newLine;
	
	/**
	 * The callback is stored on the instance as _fn and invoked by ranMethod. _fn is kept per
	 * object, so a newer getter or method call on the same object replaces the callback of any
	 * call still pending.
	 */
	private static final String MethodWithReturnFormatEnd = 
	"pelmevex_types.method('%s', '%s', '%s', this, arguments, fn); " + newLine +
	 " };";
	
	//Script for creating setter for a proprieties on the prototype of a typedef. The user will invoke 
	//the returned method.
	private static final String SetPropertyFormatBegin = 
	"%s.%s.prototype.set%s = function(val){ " + newLine +
	" var arguments = []; " + newLine;
	
	/**
	 * Every property setter sends a single argument named val, because emit always pushes "val"
	 * between the two setter halves.
	 */
	private static final String SetPropertyFormatEnd = 
	"pelmevex_types.setProperty('%s', '%s', '%s', this, arguments); " + newLine +
	" };";
	
	//Script for creating getter for a proprieties on the prototype of a typedef. The user will invoke 
	//the returned method.
	private static final String GetPropertyFormat = 
	"%s.%s.prototype.get%s = function(fn){ " + newLine + 
	" pelmevex_types.getProperty('%s', '%s', '%s', this, fn); " + newLine + 
	" };";

	//Script for creating method for creating a method called 'Destroy' on the prototype of a typedef. 
	//The user will invoke the returned method.
	private static final String DestroyFormat = 
	"%s.%s.prototype.Destroy = function(){ " + newLine + 
	" pelmevex_types.destroy('%s', '%s', this); " + newLine + 
	" };";
	
	//This script is used for arguments. Whenever marshalling arguments to or from our
	//system, we add it to the argumets array.
	private static final String ArgumentFormat = 
	" " + newLine +
	" arguments.push({ name : '%s', value : %s }); " + newLine + 
	" ";
	
	/**
	 * Read on each emit call, never copied, so the script always matches the registry's current
	 * contents.
	 */
	private TypeRegistry _registry;

	public Builder(TypeRegistry registry){
		_registry = registry;
	}

	/**
	 * With withTags true the script is wrapped in script tags for HTML embedding; otherwise raw
	 * JavaScript is returned. The Boolean is unboxed here, so null throws a NullPointerException.
	 */
	public String emit(Boolean withTags){
		StringBuilder script = new StringBuilder();
		if(withTags)
			script.append(ScriptTagBegin).append(newLine);
		
		//Add low level object model
		script.append(ObjectModelScript).append(newLine);

		// Each namespace is declared as an empty object before its types, because the constructors
		// below are assigned as properties of it. For example, namespace App gives "var App =
		// {};".
		for(Map.Entry<String, NamespaceRegistration> namespaceEntry : _registry.getNamespaces().entrySet()){
			NamespaceRegistration namespaceRegistration = namespaceEntry.getValue();
			script.append(String.format(NamespaceFormat, namespaceRegistration.getName())).append(newLine);
			for(Map.Entry<String, TypeRegistration> typeEntry : namespaceRegistration.getTypes().entrySet()){
				TypeRegistration typeRegistration = typeEntry.getValue();
				//Add Type Constructor
				script.append(String.format(TypeConstructorFormatBegin, namespaceRegistration.getName(), typeRegistration.getName(), "")).append(newLine);
				script.append(String.format(TypeConstructorFormatEnd, namespaceRegistration.getName(), typeRegistration.getName())).append(newLine);

				//Add property getter/setters
				for(Map.Entry<String, PropertyRegistration> propertyEntry : typeRegistration.getProperties().entrySet()){
					PropertyRegistration propertyRegistration = propertyEntry.getValue();
					// The property name is used as given after get and set, so property Volume
					// yields getVolume(fn) and setVolume(val).
					script.append(String.format(GetPropertyFormat, namespaceRegistration.getName(), typeRegistration.getName(), propertyRegistration.getName(),
						namespaceRegistration.getName(), typeRegistration.getName(), propertyRegistration.getName())).append(newLine);
					script.append(String.format(SetPropertyFormatBegin, namespaceRegistration.getName(), typeRegistration.getName(), propertyRegistration.getName())).append(newLine);
					// Places the push of val between the setter's Begin and End halves, giving
					// arguments.push({ name : 'val', value : val }).
					script.append(String.format(ArgumentFormat, "val", "val"));
					script.append(String.format(SetPropertyFormatEnd, namespaceRegistration.getName(), typeRegistration.getName(), propertyRegistration.getName())).append(newLine);
				}
				//Add methods
				for(Map.Entry<String, MethodRegistration> methodEntry : typeEntry.getValue().getMethods().entrySet()){
					 MethodRegistration methodRegistration = methodEntry.getValue();
					 // Chooses between the templates with and without a declared parameter list.
					 Boolean hasArgs = methodRegistration.getArguments().size() > 0;
					 //Have to sort the arguments by their index so that we can put them in the right spot 
					 //in the order of the arguments in the method
					 Map<String, TypeRegistration> sortedArgumentList = methodRegistration.sortArguments();
					 // Keys of the index-sorted map are the argument names, so arguments
					 // registered as b at index 1 and a at index 0 give "a,b".
					 String argumentList = join(sortedArgumentList, ",");
					 // If the method's return type is an actual type (e.g. not void), we provide a function
					 //in the last argument position.
					 if(methodRegistration.getReturnType() != null){
						 if(hasArgs)
							 script.append(String.format(MethodWithReturnWithArgsFormatBegin, namespaceRegistration.getName(), typeRegistration.getName(), methodRegistration.getName(), argumentList)).append(newLine);
						 else
							 script.append(String.format(MethodWithReturnFormatBegin, namespaceRegistration.getName(), typeRegistration.getName(), methodRegistration.getName())).append(newLine);
						// Pushes iterate the unsorted getArguments() map rather than the sorted
						// one, so the order inside the arguments array is not the index order.
						// Each entry carries its name, though. The name doubles as the JavaScript
						// variable, since register stores the argument name on the
						// TypeRegistration.
						for(Map.Entry<String, TypeRegistration> argumentEntry : methodRegistration.getArguments().entrySet()){
							 script.append(String.format(ArgumentFormat, argumentEntry.getValue().getName(), argumentEntry.getValue().getName()));
						 }
						script.append(String.format(MethodWithReturnFormatEnd, namespaceRegistration.getName(), typeRegistration.getName(), methodRegistration.getName())).append(newLine);
					 }
					 //If the return type of the method is void, then do not have a method with a return type.
					 else {
						 if(hasArgs)
							 script.append(String.format(MethodWithArgsFormatBegin, namespaceRegistration.getName(), typeRegistration.getName(), methodRegistration.getName(), argumentList)).append(newLine);
						else
							 script.append(String.format(MethodFormatBegin, namespaceRegistration.getName(), typeRegistration.getName(), methodRegistration.getName())).append(newLine);
						 for(Map.Entry<String, TypeRegistration> argumentEntry : methodRegistration.getArguments().entrySet()){
							 script.append(String.format(ArgumentFormat, argumentEntry.getValue().getName(), argumentEntry.getValue().getName()));
						 }
						 // The Destroy assignment appended after this loop comes last, so it
						 // replaces any registered method that is also named Destroy.
						 script.append(String.format(MethodFormatEnd,  namespaceRegistration.getName(), typeRegistration.getName(), methodRegistration.getName())).append(newLine);
					}
				}
				//Add destroy method
				script.append(String.format(DestroyFormat, namespaceRegistration.getName(), typeRegistration.getName(), 
					namespaceRegistration.getName(), typeRegistration.getName()));
			}
		}

		// The closing tag is appended only when the opening tag was, keeping the output balanced.
		if(withTags)
			script.append(ScriptTagEnd).append(newLine);

		return script.toString();
	}
	
	/**
	 * Joins keys in the map's iteration order, which is index order for the LinkedHashMap from
	 * sortArguments; an empty map gives "".
	 */
	private String join(Map<String, TypeRegistration> arguments, String delimiter){
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(Map.Entry<String, TypeRegistration> entry : arguments.entrySet()){
	        if (first)
	            first = false;
	        else
	            sb.append(delimiter);
			
			sb.append(entry.getKey());
	  	}
	  	
	  	return sb.toString();
	}
}
