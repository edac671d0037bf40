// Stand-in for the AIR runtime's value holder: a wrapped String, Boolean, Integer or Double.
package com.adobe.fre;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

	public static FREObject newObject(String value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(int value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(double value)
	{
		return new FREObject(value);
	}

	/**
	 * A value of another type throws ClassCastException here; AIR's FREObject throws
	 * FRETypeMismatchException.
	 */
	public String getAsString()
	{
		return (String) value;
	}

	public int getAsInt()
	{
		return ((Number) value).intValue();
	}

	public double getAsDouble()
	{
		return ((Number) value).doubleValue();
	}

	public boolean getAsBool()
	{
		return (Boolean) value;
	}
}
