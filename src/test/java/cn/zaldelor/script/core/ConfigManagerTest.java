/*
 * Runs a compiled Lua chunk from the test resources through ConfigManager and checks how its
 * returned table reaches Java. The chunk is given a Java callback under the global game, and the
 * numbers, strings, lists and functions in the table come back as converted values.
 */
package cn.zaldelor.script.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class ConfigManagerTest {

	@Test
	public void chunkCallsBackAndReturnsConvertedTable() throws Exception {
		final File dir = new File(getClass().getResource("/scripts").toURI());
		// Every Files method, whatever its name, answers with a FileHandle for its first argument
		// under the scripts resource folder; that is how loadChunk finds test.luac here.
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[] { Files.class },
				(proxy, method, args) -> new FileHandle(new File(dir, (String) args[0])));
		ConfigManager interpreter = new ConfigManager(System.out);
		ScriptTable game = new ScriptTable();
		interpreter.getEnvironment().set("game", game);
		// Pushes its first argument and returns 2: Lua gets the last argument, then the pushed one.
		game.set("echo", (ScriptCallback) (args, argCount) -> {
			args.push(args.get(0));
			return 2;
		});
		Object host = new Object();

		CompiledChunk chunk = ConfigManager.loadChunk("test.luac", interpreter.getEnvironment());
		// The host object goes in as the chunk's first argument; its return as "back" must be the
		// very same object.
		ConfigNode result = (ConfigNode) interpreter.call(chunk, host, null, null);

		assertEquals(Double.valueOf(3), result.get("n"));
		// A whole-valued double is rendered without a fraction, so 3.0 becomes "3".
		assertEquals("3", ConfigValues.asString(result.get("n")));
		assertEquals(Boolean.TRUE, result.get("flag"));
		assertEquals("s", result.get("text"));
		ConfigNode list = (ConfigNode) result.get("list");
		assertEquals(2, list.size());
		// The list keeps Lua's 1-based indexes: its second entry is 20, and an index past its two
		// entries gives null.
		assertEquals(Double.valueOf(20), list.get(2));
		assertNull(list.get(3));
		assertSame(host, result.get("back"));
		assertEquals(Double.valueOf(2.5), result.get("echoed"));
		// A Lua function in the table comes back as a CompiledChunk that can be called again;
		// given 4.0 it returns 8.
		assertEquals(Double.valueOf(8), interpreter.call((CompiledChunk) result.get("twice"), 4.0, null, null));
		// asNumber reads a hex string, 0x10 giving 16, and answers null for a boolean.
		assertEquals(Double.valueOf(16), ConfigValues.asNumber("0x10"));
		assertNull(ConfigValues.asNumber(Boolean.TRUE));
	}
}
