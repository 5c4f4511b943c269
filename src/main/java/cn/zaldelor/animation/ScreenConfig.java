package cn.zaldelor.animation;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

/**
 * game.init(designWidth, designHeight): scales script coordinates from the design size to the
 * real screen. It must run before classes that keep the scale in static fields are first used.
 */
final class ScreenConfig implements ScriptCallback {

	@Override
	public int invoke(final ScriptArgs input, int numArgs) {
		// Float division: a 1280-wide screen with design width 640 gives scaleX 2. A zero design
		// size gives Infinity.
		BaseScreen.scaleX = BaseScreen.screenWidth / ConfigValues.asNumber(input.get(0)).floatValue();
		BaseScreen.scaleY = BaseScreen.screenHeight / ConfigValues.asNumber(input.get(1)).floatValue();
		return 0;
	}

}
