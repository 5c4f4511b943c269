package cn.zaldelor.game.actor;

import com.badlogic.gdx.math.Vector2;

final class PopupEntry {
	/**
	 * Signed score change; its absolute value is split into digits for drawing.
	 */
	int				value;
	/**
	 * flags[0] chooses add or subtract; flags[1] and flags[2] go to moveLimit or moveLimits.
	 */
	boolean			flags[];
	Vector2			origin;
	Vector2			target;
	String			digits[];
	float			delay;
	float			scale;
	float			speed;
	float			holdTime;
	final ScorePopups	owner;

	PopupEntry(ScorePopups popups) {
		owner = popups;
	}
}
