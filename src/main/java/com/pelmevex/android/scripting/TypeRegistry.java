/*
 * Maps namespace names to their NamespaceRegistration; ScriptManager.register adds to the map
 * through getNamespaces, and processCommand resolves a command's namespace and type name through
 * find.
 */
package com.pelmevex.android.scripting;

import java.util.concurrent.ConcurrentHashMap;

public class TypeRegistry
{
	private ConcurrentHashMap<String, NamespaceRegistration> _namespaces;

	public TypeRegistry()
	{
		_namespaces = new ConcurrentHashMap<String, NamespaceRegistration>();
	}

	public ConcurrentHashMap<String, NamespaceRegistration> getNamespaces()
	{
		return _namespaces;
	}

	public void setNamespaces(ConcurrentHashMap<String, NamespaceRegistration> namespaces)
	{
		_namespaces = namespaces;
	}

	public TypeRegistration find(String namespaceName, String typeName)
	{
		TypeRegistration registration;
		// An unknown namespace gives null; a known namespace gives whatever its type map holds for
		// typeName.
		if (_namespaces.containsKey(namespaceName) == true)
		{
			NamespaceRegistration namespaceRegistration = _namespaces.get(namespaceName);
			registration = namespaceRegistration.getTypes().get(typeName);
		}
		else
		{
			registration = null;
		}
		return registration;
	}
}
