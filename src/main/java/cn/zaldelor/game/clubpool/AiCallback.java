/*
 * Handles the script function setAI: converts the first two arguments to numbers, truncates each
 * with intValue, and passes them to the scene as level and type. The call is skipped while the
 * scene is null.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class AiCallback implements ScriptCallback {
	final ClubPoolGame owner;
	AiCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		int level = ConfigValues.asNumber(args
				.get(0)).intValue();
		int type = ConfigValues.asNumber(args
				.get(1)).intValue();
		if (owner.scene != null) {
			owner.scene.setLevel(level, type);
		}
		return 0;
	}
}
