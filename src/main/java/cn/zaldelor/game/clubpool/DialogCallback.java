/*
 * Handles dialog: builds a DialogScreen from the first argument, cast to a config node, and adds
 * it to the game itself, so it works before the scene exists.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;
import cn.zaldelor.game.bonus.DialogScreen;

final class DialogCallback implements ScriptCallback {
	final ClubPoolGame owner;
	DialogCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		ConfigNode value = (ConfigNode) args
				.get(0);
		DialogScreen dlg = new DialogScreen(value);
		owner.addChild(dlg);
		return 0;
	}
}
