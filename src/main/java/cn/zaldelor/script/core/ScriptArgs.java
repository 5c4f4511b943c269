package cn.zaldelor.script.core;

import java.util.ArrayList;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * The arguments of a callback call (0-based) followed by the values it pushed.
 */
public final class ScriptArgs {
	/**
	 * Arguments come first, then pushed values. Index 0 is Lua's first argument.
	 */
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	ScriptArgs(Varargs args) {
		for (int i = 1; i <= args.narg(); i++) {
			stack.add(args.arg(i));
		}
	}

	public Object get(int index) {
		// An index past the end gives null, the same as nil.
		return index < stack.size() ? ConfigValues.fromLua(stack.get(index)) : null;
	}

	public void push(Object value) {
		stack.add(ConfigValues.toLua(value));
	}

	/** The top count values, as a callback returning count yields them. */
	Varargs results(int count) {
		if (count <= 0) {
			return LuaValue.NONE;
		}
		LuaValue[] out = new LuaValue[count];
		// Takes the last count entries, e.g. 2 arguments, 1 push and count 1 return the pushed
		// value.
		int from = stack.size() - count;
		for (int i = 0; i < count; i++) {
			// When count exceeds the stack, the leading slots are nil.
			out[i] = from + i >= 0 ? stack.get(from + i) : LuaValue.NIL;
		}
		return LuaValue.varargsOf(out);
	}
}

/**
 * Makes a ScriptCallback callable from Lua.
 */
final class CallbackFunction extends VarArgFunction {
	final ScriptCallback callback;

	CallbackFunction(ScriptCallback callback) {
		this.callback = callback;
	}

	@Override
	public Varargs invoke(Varargs args) {
		ScriptArgs frame = new ScriptArgs(args);
		// The callback's return value picks how many top values go back to Lua.
		return frame.results(callback.invoke(frame, args.narg()));
	}
}
