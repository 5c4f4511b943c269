/*
 * Handles addComponent: given a scene node and a config node, builds a LayoutElement from the
 * config and adds it to the node as an updatable; if either is null, nothing is added.
 */
package cn.zaldelor.game.clubpool;

import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ScriptArgs;
import cn.zaldelor.script.core.ScriptCallback;
import cn.zaldelor.game.bonus.LayoutElement;
import cn.zaldelor.scene.Node;

final class ComponentCallback implements ScriptCallback {
	final ClubPoolGame owner;

	ComponentCallback(ClubPoolGame owner) {
		this.owner = owner;
	}

	@Override
	public final int invoke(ScriptArgs args, int argCount) {
		Node node = (Node) args.get(0);
		ConfigNode config = (ConfigNode) args.get(1);
		if (node != null && config != null) {
			LayoutElement element = new LayoutElement(config);
			node.addUpdatable(element);
		}
		return 0;
	}
}
