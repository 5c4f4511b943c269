package cn.zaldelor.script.core;

/**
 * A Java function callable from Lua. It returns how many results the call yields: the top that
 * many values of the arguments followed by the pushed values.
 */
public interface ScriptCallback {
	/**
	 * Return 0 for no results. A count larger than the stack is padded with nil at the front.
	 */
	int invoke(ScriptArgs args, int argCount);
}
