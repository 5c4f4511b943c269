/*
 * Pooled break effect: onHit() sets the frame, position, scale and rotation and restarts the
 * sprite, and update() advances it. It returns to the pool once the 2-second timer has run out and
 * the frame's animation has finished.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.AnimationData;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public final class SpriteEffect extends PooledEntity {
	private float timeLeft;
	private int frame;
	private Vector2 position;
	private float scale;
	private float rotation;
	private AnimationData sprite;

	public SpriteEffect(String spritePath) {
		users = 0;
		// Load the effect sprite
		sprite = AnimationData.load(spritePath);
	}

	@Override
	public final void onHit(int index, Vector2 position, float scale, float angle) {
		frame = index;
		// The position vector is kept by reference; PhysicsBody passes a fresh copy.
		this.position = position;
		this.scale = scale;
		rotation = angle;
		timeLeft = 2f;
		if (sprite != null) {
			sprite.restart(frame);
		}
	}

	@Override
	public final void update(float delta) {
		timeLeft -= delta;
		sprite.update(delta);
		if (timeLeft <= 0f && sprite.isFinished(frame)) {
			release();
		}
	}

	@Override
	public final void draw(SpriteBatch batch) {
		if (sprite != null) {
			sprite.draw(frame, batch, position.x, position.y, scale, scale, rotation, false);
		}
	}

	@Override
	public final void dispose() {
		AnimationData.unload(sprite);
	}
}
