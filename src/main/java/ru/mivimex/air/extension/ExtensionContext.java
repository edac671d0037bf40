/*
 * Bridges AIR function calls to Java methods by reflection. A subclass registers method names with
 * addFunctions, and getFunctions turns each name into an FREFunction. Each call finds the method
 * by name, converts the AIR arguments to the method's parameter types, runs it on this context and
 * converts the result back. The dispatch helpers send status events to AIR, with Maps and
 * Collections sent as JSON text.
 */
package ru.mivimex.air.extension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the context's methods named with addFunctions, private ones included, callable from AIR.
 */
public class ExtensionContext extends FREContext
{
	private static final String TAG = "ExtensionContext";
	/**
	 * Kept in registration order; a name added twice becomes one map entry, since getFunctions
	 * keys its map by name.
	 */
	private final List<String> _functions = new ArrayList<String>();

	protected void addFunctions(String... names)
	{
		Collections.addAll(_functions, names);
	}

	/**
	 * Builds a new map on each call. Each entry captures only the name, so the method is looked up
	 * at every call, and a name without a matching method fails then, not here.
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		for(final String name : _functions)
		{
			functions.put(name, new FREFunction()
			{
				@Override
				public FREObject call(FREContext context, FREObject[] args)
				{
					try
					{
						return invoke(name, args);
					}
					catch(Exception e)
					{
						// A failed call is only logged; AIR gets null and goes on.
						Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
						Log.e(TAG, "function '" + name + "' failed: " + cause);
						return null;
					}
				}
			});
		}
		return functions;
	}

	/**
	 * Converts exactly as many AIR arguments as the method has parameters: extra ones are ignored
	 * and too few throw ArrayIndexOutOfBoundsException. A Boolean result goes back as an AIR
	 * boolean, a Map as JSON object text, null as null and anything else as its toString, so an
	 * Integer 5 returns the string "5".
	 */
	private FREObject invoke(String name, FREObject[] args) throws Exception
	{
		Method method = findMethod(name);
		// Needed because the method may be private, or declared in a subclass outside this
		// package.
		method.setAccessible(true);
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		for(int i = 0; i < types.length; i++)
		{
			values[i] = toJava(args[i], types[i]);
		}
		// Exceptions thrown by the method arrive wrapped in InvocationTargetException, which
		// getFunctions unwraps for its log line.
		Object result = method.invoke(this, values);
		if(result == null)
		{
			return null;
		}
		if(result instanceof Boolean)
		{
			return FREObject.newObject((Boolean) result);
		}
		return FREObject.newObject(result instanceof Map ? new JSONObject((Map<?, ?>) result).toString() : result.toString());
	}

	/**
	 * Walks from the runtime class up through its superclasses, so a subclass method hides a
	 * same-named one higher up. Parameters are not compared: with overloads, the first one
	 * returned by getDeclaredMethods wins, and Java does not fix that order.
	 */
	private Method findMethod(String name) throws NoSuchMethodException
	{
		for(Class<?> type = getClass(); type != null; type = type.getSuperclass())
		{
			for(Method method : type.getDeclaredMethods())
			{
				if(method.getName().equals(name))
				{
					return method;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Chooses by the Java parameter type, not by the AIR value: int and double types read numbers,
	 * HashMap parses a JSON object and every other type reads a string. A null AIR argument stays
	 * null, which Method.invoke rejects with IllegalArgumentException for a primitive parameter.
	 */
	private static Object toJava(FREObject arg, Class<?> type) throws Exception
	{
		if(arg == null)
		{
			return null;
		}
		if(type == int.class || type == Integer.class)
		{
			return arg.getAsInt();
		}
		if(type == double.class || type == Double.class)
		{
			return arg.getAsDouble();
		}
		// Only a parameter declared exactly as HashMap matches; one declared as Map takes the
		// string branch. Each JSON value is read with getString, so {"a":"1"} becomes a map from a
		// to 1.
		if(type == HashMap.class)
		{
			JSONObject json = new JSONObject(arg.getAsString());
			HashMap<String, String> map = new HashMap<String, String>();
			for(Iterator<String> keys = json.keys(); keys.hasNext();)
			{
				String key = keys.next();
				map.put(key, json.getString(key));
			}
			return map;
		}
		return arg.getAsString();
	}

	protected void dispatch(String code)
	{
		dispatchStatusEventAsync(code, "");
	}

	/**
	 * A Map becomes JSON object text; anything else must be a Collection and is sent as JSON array
	 * text, so a list of "a" and "b" becomes ["a","b"]. Other data fails the cast.
	 */
	protected void dispatch(String code, Object data)
	{
		String text = data instanceof Map ? new JSONObject((Map<?, ?>) data).toString() : new JSONArray((Collection<?>) data).toString();
		dispatchStatusEventAsync(code, text);
	}

	@Override
	public void dispose()
	{
	}
}
