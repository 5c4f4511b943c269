/*
 * A scene node that offers a paid bonus: configure sets the bonus type, value and cost, then opens
 * a hint showing the offer. When update finds the game's paused flag set, it clears the flag,
 * tries to pay the cost from the level's start-position vector and applies the bonus. On success
 * the node removes itself; otherwise it reopens the hint with a failure message. The node also
 * removes itself whenever the hint is no longer one of its children.
 */
package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.game.actor.LevelState;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import com.badlogic.gdx.math.Vector2;

public final class TimedBonus extends BaseNode implements Node {
	private int			cost;
	private int			type;
	private int			value;
	private AimScreen	hint;

	public TimedBonus() {
		hint = new AimScreen();
	}

	@Override
	public final void update(float delta) {
		super.update(delta);
		// The flag is cleared before acting, so one setting of it leads to one purchase attempt.
		if (ClubPoolGame.getInstance().isPaused()) {
			ClubPoolGame game = ClubPoolGame.getInstance();
			game.setPaused(false);
			LevelState gameData = game.getGameData();
			// Types 0 and 1 pay from x, and types 2 and 3 pay from y. Types 0 and 3 add value to
			// the scene's left limit x, type 1 adds it to y and type 2 adds it to x. A balance
			// equal to the cost is enough.
			switch (type) {
				case 0:
					Vector2 p = gameData.getStartPosition();
					if (p.x >= cost) {
						p.x = p.x - cost;
						game.getScene().getLeftLimit().x = (game.getScene().getLeftLimit().x + value);
						removeFromParent();
						return;
					}
					break;
				case 1:
					Vector2 q = gameData.getStartPosition();
					if (q.x >= cost) {
						q.x = q.x - cost;
						q.y = q.y + value;
						removeFromParent();
						return;
					}
					break;
				case 2:
					Vector2 r = gameData.getStartPosition();
					if (r.y >= cost) {
						r.y = r.y - cost;
						r.x = r.x + value;
						removeFromParent();
						return;
					}
					// falls through; the same check fails in case 3 as well
				case 3:
					Vector2 s = gameData.getStartPosition();
					if (s.y >= cost) {
						s.y = s.y - cost;
						game.getScene().getLeftLimit().x = (game.getScene().getLeftLimit().x + value);
						removeFromParent();
						return;
					}
					break;
				default:
					break;
			}
			String msg = "";
			// Type 2 gets its own failure text; every other type, including unknown ones, gets
			// string 31.
			if (type == 2) {
				msg = BaseScreen.getString(32);
			}
			else {
				msg = BaseScreen.getString(31);
			}
			hint.open(msg, false, true);
			addChild(hint);
		}
		if (!hasChild(hint)) {
			removeFromParent();
		}
	}

	/**
	 * Types 2 and 3 divide and the others multiply: configure(0, 10, 3) gives cost 30, while
	 * configure(2, 10, 3) gives 10 / 3 = 3 by integer division. amount must be nonzero for types 2
	 * and 3.
	 */
	public final void configure(int type, int value, int amount) {
		this.type = type;
		this.value = value;
		cost = (type == 2) || (type == 3) ? value / amount
				: value * amount;
		String msg = null;
		switch (type) {
			case 0:
				msg = new StringBuffer(
						new StringBuilder(
								String.valueOf(BaseScreen.getString(23))).append(
								String.valueOf(value))
								.append(BaseScreen.getString(24)).append(
										BaseScreen.getString(27)).append(String.valueOf(amount))
								.append(BaseScreen.getString(28)).append(String.valueOf(1)).append(
										BaseScreen.getString(29)).append(
												String.valueOf(cost)).toString())
						.toString();
				break;
			case 1:
				msg = new StringBuffer(
						new StringBuilder(
								String.valueOf(BaseScreen.getString(23))).append(
								String.valueOf(value))
								.append(BaseScreen.getString(25)).append(
										BaseScreen.getString(27)).append(String.valueOf(amount))
								.append(BaseScreen.getString(28)).append(String.valueOf(1)).append(
										BaseScreen.getString(29)).append(
												String.valueOf(cost)).toString())
						.toString();
				break;
			case 2:
				// Types 2 and 3 put 1 before amount and use string 30 where types 0 and 1 use 29.
				msg = new StringBuffer(
						new StringBuilder(
								String.valueOf(BaseScreen.getString(23))).append(
								String.valueOf(value))
								.append(BaseScreen.getString(26)).append(
										BaseScreen.getString(27)).append(String.valueOf(1))
								.append(BaseScreen.getString(28)).append(String.valueOf(amount))
								.append(BaseScreen.getString(30)).append(
										String.valueOf(cost)).toString())
						.toString();
				break;
			case 3:
				msg = new StringBuffer(
						new StringBuilder(
								String.valueOf(BaseScreen.getString(23))).append(
								String.valueOf(value))
								.append(BaseScreen.getString(24)).append(
										BaseScreen.getString(27)).append(String.valueOf(1))
								.append(BaseScreen.getString(28)).append(String.valueOf(amount))
								.append(BaseScreen.getString(30)).append(
										String.valueOf(cost)).toString())
						.toString();
				break;
			default:
				break;
		}
		hint.open(msg, true, true);
		addChild(hint);
	}
}
