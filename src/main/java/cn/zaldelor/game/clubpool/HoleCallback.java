/*
 * Handles setHole: passes the first argument, cast to a config node, to the scene's loadPockets;
 * skipped while loadSaveData has not yet created the scene.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class HoleCallback implements ScriptCallback {
	final ClubPoolGame owner;
	HoleCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		ConfigNode value = ((ConfigNode) args.get(0));
		if (owner.scene != null) {
			owner.scene.loadPockets(value);
		}
		return 0;
	}
}
