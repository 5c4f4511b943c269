/*
 * Handles viewPoint: converts the first two arguments to floats and passes them to the scene's
 * panCamera, e.g. 120 and 80 become 120.0f and 80.0f; ignored while the scene is null.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class ViewPointCallback implements ScriptCallback {
	final ClubPoolGame owner;

	ViewPointCallback(ClubPoolGame owner) {
		this.owner = owner;
	}

	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		float x = ConfigValues.asNumber(args.get(0))
				.floatValue();
		float y = ConfigValues.asNumber(args.get(1))
				.floatValue();
		if (owner.scene != null) {
			owner.scene.panCamera(x, y);
		}
		return 0;
	}
}
