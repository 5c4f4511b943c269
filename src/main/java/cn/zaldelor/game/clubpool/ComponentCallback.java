package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;
import cn.zaldelor.game.bonus.LayoutElement;
import cn.zaldelor.scene.Node;

/**
 * Attaches a LayoutElement built from the config to the given node; silently skipped if either
 * argument is null.
 */
final class ComponentCallback implements ScriptCallback {
	final ClubPoolGame owner;

	ComponentCallback(ClubPoolGame owner) {
		this.owner = owner;
	}

	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		Node n = (Node) args.get(0);
		ConfigNode id = (ConfigNode) args.get(1);
		if (n != null && id != null) {
			LayoutElement e = new LayoutElement(id);
			n.addUpdatable(e);
		}
		return 0;
	}
}
