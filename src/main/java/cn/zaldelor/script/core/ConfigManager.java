package cn.zaldelor.script.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

import com.badlogic.gdx.Gdx;

/**
 * The Lua state. Scripts are Lua 5.2 source text or LuaJ bytecode read from the internal files.
 */
public final class ConfigManager {
	/**
	 * The most recently created state. loadChunk compiles with it when env is not a Globals table.
	 */
	private static Globals last;
	private final Globals globals;

	public ConfigManager(PrintStream out) {
		globals = JsePlatform.standardGlobals();
		globals.STDOUT = out;
		last = globals;
	}

	/** The globals table. */
	public ConfigNode getEnvironment() {
		return new ConfigNode(globals);
	}

	/** Calls fn with three arguments and returns its first result, or null. */
	public Object call(Object fn, Object a, Object b, Object c) {
		return ConfigValues.fromLua(ConfigValues.toLua(fn).call(ConfigValues.toLua(a), ConfigValues.toLua(b), ConfigValues.toLua(c)));
	}

	/** Compiles the named chunk with env as its globals. */
	public static CompiledChunk loadChunk(String name, ConfigNode env) {
		// env always becomes the chunk's environment; only the compiler may come from last.
		Globals g = env.table instanceof Globals ? (Globals) env.table : last;
		InputStream in = Gdx.files.internal(name).read();
		try {
			// "@" makes Lua report the name as a file name in errors. Mode "bt" accepts both
			// binary and text chunks.
			return new CompiledChunk(g.load(in, "@" + name, "bt", env.table));
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
