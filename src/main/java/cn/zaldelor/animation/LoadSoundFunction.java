package cn.zaldelor.animation;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;

/**
 * game.loadSound(channel, file) loads streamed music into channel 0..4; game.loadSound({names})
 * loads short sounds keyed by their names. Files are under "data/".
 */
final class LoadSoundFunction implements ScriptCallback {

	@Override
	public int invoke(final ScriptArgs input, int numArgs) {
		// A table argument selects short sounds. Otherwise, a channel that is not numeric makes
		// asNumber return null and intValue throw.
		if (input.get(0) instanceof ConfigNode) {
			SoundManager.getInstance().loadSounds((ConfigNode) input.get(0));
		} else {
			SoundManager.getInstance().loadChannel(ConfigValues.asNumber(input.get(0)).intValue(),
					ConfigValues.asString(input.get(1)));
		}
		// Returns no results to Lua.
		return 0;
	}

}
