package cn.zaldelor.script.core;

import org.luaj.vm2.LuaValue;

/**
 * A Lua function: a loaded chunk or a function value read from a table.
 */
public final class CompiledChunk {
	/**
	 * ConfigValues.toLua hands this same value back to Lua.
	 */
	final LuaValue function;

	CompiledChunk(LuaValue function) {
		this.function = function;
	}
}
