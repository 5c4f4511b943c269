package cn.zaldelor.script.core;

import org.luaj.vm2.LuaTable;

/**
 * A new empty Lua table.
 */
public final class ScriptTable extends ConfigNode {
	public ScriptTable() {
		// Not a Globals table, so loadChunk with this table compiles through the last-made state.
		super(new LuaTable());
	}
}
