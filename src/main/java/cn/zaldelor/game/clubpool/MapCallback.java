/*
 * Handles map: takes a file name converted to a string, a Boolean wrap flag and a config node of
 * offsets, and passes them to the scene's loadTileMap when the scene exists.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class MapCallback implements ScriptCallback {
	final ClubPoolGame owner;
	MapCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		String file = ConfigValues.asString(args
				.get(0));
		// A non-Boolean value throws ClassCastException, and null throws NullPointerException on
		// unboxing.
		boolean wrap = ((Boolean) args.get(1))
				.booleanValue();
		ConfigNode offsets = (ConfigNode) args
				.get(2);
		if (owner.scene != null) {
			owner.scene.loadTileMap(file, wrap, offsets);
		}
		return 0;
	}
}
