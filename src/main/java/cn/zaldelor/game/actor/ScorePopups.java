/*
 * Shows score popups that grow in, pause, then fly toward a target and credit their value to the
 * pool scene on arrival. spawn adds a popup, update steps each popup through its phases, and draw
 * renders the visible ones with glyphs from I_System.xani. The constructor starts loading that
 * asset and clear unloads it. A single shared instance serves the game.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import lib.collection.JEList;

import java.util.Collection;

public final class ScorePopups {
	private static final float		digitSpacing	= 14.0F * BaseScreen.scaleX;
	private static final float		riseDistance	= 40.0F * BaseScreen.scaleX;
	private static final ScorePopups INSTANCE		= new ScorePopups();
	private Collection<PopupEntry>	popups;

	private ScorePopups() {
		popups = new JEList<PopupEntry>().asCollection();
		BaseScreen.getAssetManager().load("I_System.xani", AnimationData.class);
	}

	public static ScorePopups getInstance() {
		return INSTANCE;
	}

	/**
	 * spawn leaves scale unset, so it starts at 0 and grows by 5 per second, reaching 1 after
	 * about 0.2 s. holdTime then counts down from 0.5, and the popup moves only once it drops
	 * below 0.
	 */
	public final void update(float delta) {
		for (PopupEntry popup : popups) {
			if (popup.delay > 0.0F) {
				popup.delay -= delta;
			}
			else if (popup.holdTime >= 0.0F) {
				if (popup.scale < 1.0F) {
					popup.scale = popup.scale + 5.0F * delta;
				}
				else {
					popup.holdTime -= delta;
				}
			}
			else {
				// move toward the target; the score is credited once it is reached
				popup.origin.add(MathUtils.cos(
						popup.target.cpy().sub(popup.origin).angleDeg() * MathUtils.degreesToRadians) * popup.speed,
						MathUtils.sin(
								popup.target.cpy().sub(popup.origin).angleDeg() * MathUtils.degreesToRadians) * popup.speed);
				// Each step is speed units (5) per call whatever delta is, and arrival means being
				// within 50 units. The origin is the vector passed to spawn, so the caller's
				// vector moves as well.
				if (popup.origin.cpy().dst(popup.target) <= 50.0F) {
					PoolScreen scene = ClubPoolGame.getInstance().getScene();
					if (popup.flags[0]) {
						scene.moveLimit(popup.value, popup.flags[1]);
					}
					else {
						scene.moveLimits(-popup.value, popup.flags[1], popup.flags[2]);
					}
					popups.remove(popup);
				}
			}
		}
	}

	public final void draw(SpriteBatch batch) {
		GameAssetManager assets = BaseScreen.getAssetManager();
		if (assets.isLoaded("I_System.xani")) {
			AnimationData systemAnim = assets.get("I_System.xani", AnimationData.class);
			for (PopupEntry popup : popups) {
				if (!(popup.delay > 0.0F)) {
					float spacing = digitSpacing;
					// The division is integer division: the value 250 splits into " ", "2", "5",
					// "0", so (4 - 1) / 2 is 1 and originX sits one spacing left of origin.x. The
					// sign frame goes two spacings further left and frame 87 one spacing left at
					// half scale. The digits go at originX, +1 and +2 spacings, as frame 40 plus
					// the digit.
					float originX = popup.origin.x
							- ((popup.digits.length - 1) / 2)
									* spacing;
					// Frame 28 marks a positive value; zero or a negative value uses 29.
					if (popup.value > 0) {
						systemAnim.draw(28, batch, originX - 2.0F * spacing,
								popup.origin.y, popup.scale, popup.scale, 0.0F, false);
					}
					else {
						systemAnim.draw(29, batch, originX - 2.0F * spacing,
								popup.origin.y, popup.scale, popup.scale, 0.0F, false);
					}
					systemAnim.draw(87, batch, originX - spacing,
							popup.origin.y, popup.scale / 2.0F, popup.scale / 2.0F, 0.0F,
							false);
					for (int i = 1; i < popup.digits.length; ++i) {
						systemAnim.draw(
								Integer.parseInt(popup.digits[i]) + 40, batch,
								originX + (i - 1) * spacing,
								popup.origin.y, popup.scale, popup.scale, 0.0F, false);
					}
				}
			}
		}
	}

	public final void spawn(boolean[] flags, int value, Vector2 origin, Vector2 target) {
		PopupEntry popup = new PopupEntry(this);
		popup.holdTime = 0.5F;
		popup.flags = flags;
		popup.delay = 0.0F;
		popup.origin = origin;
		popup.target = target;
		popup.value = value;
		popup.speed = 5.0F;
		popup.digits = (" " + Math.abs(value)).split("");
		popups.add(popup);
	}

	public final void clear() {
		BaseScreen.getAssetManager().unload("I_System.xani");
		popups.clear();
	}
}
