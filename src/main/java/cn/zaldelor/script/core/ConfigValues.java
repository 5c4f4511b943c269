package cn.zaldelor.script.core;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Conversions between Lua values and the Java values scripts hand over: numbers are Double,
 * booleans Boolean, strings String, tables ConfigNode, functions CompiledChunk, and Java objects
 * come back as the same object.
 */
public final class ConfigValues {
	private ConfigValues() {
	}

	/** A string as is, a number as Lua prints it ("3", not "3.0"), anything else null. */
	public static String asString(Object value) {
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Number) {
			// e.g. 3.0 becomes "3" and 2.5 becomes "2.5".
			return LuaValue.valueOf(((Number) value).doubleValue()).tojstring();
		}
		return null;
	}

	/** A Double as is, a numeric string parsed as Lua does, anything else null. */
	public static Double asNumber(Object value) {
		// Only Double passes. Other Number types, such as Integer, give null.
		if (value instanceof Double) {
			return (Double) value;
		}
		if (value instanceof String) {
			// A string that Lua cannot read as a number gives nil, and so null.
			LuaValue n = LuaValue.valueOf((String) value).tonumber();
			return n.isnil() ? null : Double.valueOf(n.todouble());
		}
		return null;
	}

	static LuaValue toLua(Object value) {
		if (value == null) {
			return LuaValue.NIL;
		}
		if (value instanceof Boolean) {
			return LuaValue.valueOf(((Boolean) value).booleanValue());
		}
		if (value instanceof Number) {
			return LuaValue.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof String) {
			return LuaValue.valueOf((String) value);
		}
		if (value instanceof ConfigNode) {
			return ((ConfigNode) value).table;
		}
		if (value instanceof CompiledChunk) {
			return ((CompiledChunk) value).function;
		}
		if (value instanceof ScriptCallback) {
			// Each conversion makes a new wrapper. fromLua unwraps it to the same callback.
			return new CallbackFunction((ScriptCallback) value);
		}
		// Any other object goes to Lua as userdata and comes back from fromLua as the same object.
		return LuaValue.userdataOf(value);
	}

	static Object fromLua(LuaValue value) {
		switch (value.type()) {
		case LuaValue.TBOOLEAN:
			return Boolean.valueOf(value.toboolean());
		case LuaValue.TNUMBER:
			// Every Lua number comes back as a Double, whole numbers included.
			return Double.valueOf(value.todouble());
		case LuaValue.TSTRING:
			return value.tojstring();
		case LuaValue.TTABLE:
			return new ConfigNode((LuaTable) value);
		case LuaValue.TFUNCTION:
			return value instanceof CallbackFunction ? ((CallbackFunction) value).callback : new CompiledChunk(value);
		case LuaValue.TUSERDATA:
			return value.touserdata();
		// nil and every other Lua type give null.
		default:
			return null;
		}
	}
}
