/*
 * Handles levelScore: hands the first argument, cast to a config node, to the scene's setConfig;
 * nothing happens while the scene is null, before loadSaveData.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class LevelScoreCallback implements ScriptCallback {
	final ClubPoolGame owner;

	LevelScoreCallback(ClubPoolGame owner) {
		this.owner = owner;
	}

	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		ConfigNode value = (ConfigNode) args.get(0);
		if (owner.scene != null) {
			owner.scene.setConfig(value);
		}
		return 0;
	}
}
