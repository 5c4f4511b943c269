/*
 * Handles desktop: the first argument, converted to a string, becomes the scene's overlay texture;
 * the call is skipped until loadSaveData has created the scene.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class DesktopCallback implements ScriptCallback {
	final ClubPoolGame owner;
	DesktopCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		String file = ConfigValues.asString(args
				.get(0));
		if (owner.scene != null) {
			owner.scene.setOverlayTexture(file);
		}
		return 0;
	}
}
