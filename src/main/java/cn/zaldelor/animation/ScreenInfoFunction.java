/*
 * Script callback that copies four numeric arguments into shared BaseScreen fields: width and
 * height truncated to int, then x and y scale as floats; it returns 2.
 */
package cn.zaldelor.animation;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

final class ScreenInfoFunction implements ScriptCallback {

	@Override
	public int invoke(final ScriptArgs input, int numArgs) {
		BaseScreen.screenWidth = ConfigValues.asNumber(input.get(0)).intValue();
		BaseScreen.screenHeight = ConfigValues.asNumber(input.get(1)).intValue();
		BaseScreen.scaleX = ConfigValues.asNumber(input.get(2)).floatValue();
		BaseScreen.scaleY = ConfigValues.asNumber(input.get(3)).floatValue();
		return 2;
	}

}
