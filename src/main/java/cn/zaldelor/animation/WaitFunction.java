package cn.zaldelor.animation;

import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

/**
 * game.wait(): blocks until every queued asset has loaded, so what game.preLoad queued is ready.
 */
final class WaitFunction implements ScriptCallback {

	@Override
	public int invoke(final ScriptArgs input, int numArgs) {
		// Blocks the calling thread until the asset manager's queue is empty.
		BaseScreen.assetManager.finishLoading();
		return 0;
	}

}
