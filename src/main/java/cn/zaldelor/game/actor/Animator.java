/*
 * Decorative sprite that drifts across the screen. The constructor queues its animation asset and
 * update() waits until it is loaded. configure() then picks a random action, speed and entry edge.
 * The sprite moves by a fixed velocity per step, optionally swaying, until it leaves the screen
 * and configure() starts it again; render() draws nothing before the asset is loaded.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public final class Animator {
	private ConfigNode config;
	private String animationName;
	private float swayTimer;
	private float elapsed;
	private Vector2 position;
	private Vector2 velocity;
	private AnimationData animation;
	private boolean swaying;
	private int fromSide;
	private boolean flipped;
	private int actionId;

	public Animator(ConfigNode config) {
		this.config = config;
		animationName = ConfigValues.asString(this.config.get("animation"));
		GameAssetManager assets = BaseScreen.getAssetManager();
		assets.load(animationName, AnimationData.class);

		position = new Vector2();
		velocity = new Vector2();
	}

	public final void dispose() {
		BaseScreen.getAssetManager().unload(animationName);
	}

	public final void update(float delta) {
		if (animation == null) {
			GameAssetManager assets = BaseScreen.getAssetManager();
			if (!assets.isLoaded(animationName)) {
				return;
			} else {
				animation = assets.get(animationName, AnimationData.class);
				configure();
			}
		}

		// Time is banked until at least 0.02 s has passed; the banked amount drives the animation
		// and sway timer, then is zeroed at the end of the step.
		elapsed += delta;
		if (elapsed < 0.02f) {
			return;
		}

		animation.update(elapsed);

		// Velocity is added once per step, not scaled by elapsed time.
		position.add(velocity);
		if (swaying) {
			swayTimer += elapsed;
			// The threshold is redrawn from 3..8 s on every step, so the sway period varies.
			if (swayTimer > MathUtils.random(3f, 8f)) {
				swayTimer = 0;
				// 根据初始的出现位置来反转摇摆的方向
				switch (fromSide) {
				case 4:
				case 8:
					velocity.y *= -1;
					break;
				case 16:
				case 32:
					velocity.x *= -1;
					break;
				}
			}
		}

		// The hit box's entries 2 and 3 serve as the margin, so the sprite is fully past the edge
		// before it is reset.
		float[] rect = animation.getHitBox(actionId);
		// 如果超出屏幕范围，重新配置自身
		if (position.x > BaseScreen.screenWidth + rect[2] ||
				position.x < -rect[2] ||
				position.y > BaseScreen.screenHeight + rect[3] ||
				position.y < -rect[3]) {
			configure();
		}
		elapsed = 0f;
	}

	public final void render(SpriteBatch batch) {
		if (animation != null) {
			animation.draw(actionId, batch, position.x, position.y, flipped);
		}
	}

	private void configure() {
		ConfigNode actionGroup = (ConfigNode) config.get("action");
		// Config lists are indexed from 1, so random(size - 1) + 1 picks any of the entries
		// 1..size.
		actionId = ConfigValues.asNumber(actionGroup.get(MathUtils.random(actionGroup.size() - 1) + 1)).intValue();
		// 配置动画
		animation.restart(actionId);
		// 配置是否为摇摆移动
		swaying = (boolean) config.get("sway");
		// 配置X轴运动速度
		ConfigNode velRangeX = (ConfigNode) config.get("vx");
		float velMinX = ConfigValues.asNumber(velRangeX.get(1)).floatValue();
		float velMaxX = ConfigValues.asNumber(velRangeX.get(2)).floatValue();
		velocity.x = MathUtils.random(velMinX, velMaxX) * BaseScreen.scaleX;
		// 配置Y轴运动速度
		ConfigNode velRangeY = (ConfigNode) config.get("vy");
		float velMinY = ConfigValues.asNumber(velRangeY.get(1)).floatValue();
		float velMaxY = ConfigValues.asNumber(velRangeY.get(2)).floatValue();
		// The y speed is also scaled by scaleX, not a separate y factor.
		velocity.y = MathUtils.random(velMinY, velMaxY) * BaseScreen.scaleX;
		// 以动作四边形作为移动边界
		float[] rect = animation.getHitBox(actionId);
		// 配置从屏幕边的哪一边进入
		fromSide = ConfigValues.asNumber(config.get("from")).intValue();
		// An unknown from value leaves position and flipped as they were.
		switch (fromSide) {
		case 4:
			flipped = false;
			position.x = -rect[2];
			position.y = MathUtils.random(BaseScreen.screenHeight);
			break;
		case 8:
			flipped = true;
			position.x = BaseScreen.screenWidth + rect[2];
			position.y = MathUtils.random(BaseScreen.screenHeight);
			break;
		case 16:
			flipped = false;
			position.x = MathUtils.random(BaseScreen.screenWidth);
			position.y = BaseScreen.screenHeight + rect[3];
			break;
		case 32:
			flipped = false;
			position.x = MathUtils.random(BaseScreen.screenWidth);
			position.y = -rect[3];
			break;
		}
	}
}
