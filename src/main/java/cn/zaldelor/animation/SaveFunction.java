/*
 * Script callback that makes the screen passed at construction save itself, returning 0 without
 * reading any arguments.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class SaveFunction implements ScriptCallback {
	private BaseScreen screen;

	SaveFunction(BaseScreen screen) {
		this.screen = screen;
	}

	@Override
	public int invoke(final ScriptArgs input, int numArgs) {
		screen.save();
		return 0;
	}

}
