package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

/**
 * Takes a config node and a count truncated to int; does nothing until loadSaveData has created
 * the scene.
 */
final class LittleAnimationCallback implements ScriptCallback {
	final ClubPoolGame owner;
	LittleAnimationCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		ConfigNode value = (ConfigNode) args
				.get(0);
		int count = ConfigValues.asNumber(args
				.get(1)).intValue();
		if (owner.scene != null) {
			owner.scene.addAnimators(value, count);
		}
		return 0;
	}
}
