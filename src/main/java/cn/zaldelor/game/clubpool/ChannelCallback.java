package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;
import cn.zaldelor.game.channel.PayChannel;

/**
 * Passes the first script argument, as a string, to the pay channel as its channel name; returns 0
 * values to the script.
 */
final class ChannelCallback implements ScriptCallback {
	final ClubPoolGame owner;
	ChannelCallback(ClubPoolGame owner) {
		this.owner= owner;
	}
	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		PayChannel.getInstance().setChannel(
				ConfigValues.asString(args.get(0)));
		return 0;
	}
}
