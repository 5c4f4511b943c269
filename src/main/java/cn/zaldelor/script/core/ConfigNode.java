package cn.zaldelor.script.core;

import org.luaj.vm2.LuaTable;

/**
 * A Lua table. Values read come back converted by ConfigValues.
 */
public class ConfigNode {
	final LuaTable table;

	ConfigNode(LuaTable table) {
		this.table = table;
	}

	/** The Lua length #t. */
	public final int size() {
		// Lua's border: reliable only for sequences without nil holes.
		return table.length();
	}

	/** 1-based array read. */
	public final Object get(int index) {
		return ConfigValues.fromLua(table.get(index));
	}

	public final Object get(String key) {
		return ConfigValues.fromLua(table.get(key));
	}

	public final void set(String key, Object value) {
		// rawset bypasses a metatable's __newindex, while get goes through __index.
		table.rawset(key, ConfigValues.toLua(value));
	}
}
