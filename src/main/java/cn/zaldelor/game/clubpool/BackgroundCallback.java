/*
 * Handles the script function background: converts the first argument to a string and hands it to
 * the scene as its background, doing nothing until loadSaveData has created the scene.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class BackgroundCallback implements ScriptCallback {
	final ClubPoolGame owner;
	BackgroundCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		String file = ConfigValues.asString(args
				.get(0));
		if (owner.scene != null) {
			owner.scene.setBackground(file);
		}
		return 0;
	}
}
