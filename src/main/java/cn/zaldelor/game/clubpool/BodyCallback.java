/*
 * Handles createBody: casts the first argument to a config node and asks the scene to spawn from
 * it; a non-node argument throws ClassCastException, and a null scene skips the call.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class BodyCallback implements ScriptCallback {
	final ClubPoolGame owner;
	BodyCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		ConfigNode value = (ConfigNode) args
				.get(0);
		if (owner.scene != null) {
			owner.scene.spawnFromConfig(value);
		}
		return 0;
	}
}
