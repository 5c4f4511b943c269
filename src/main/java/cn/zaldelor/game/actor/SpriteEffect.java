package cn.zaldelor.game.actor;

import cn.zaldelor.animation.AnimationData;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public final class SpriteEffect extends PooledEntity {
	private float timeLeft;
	private int frame;
	private Vector2 position;
	private float width;
	private float height;
	private AnimationData sprite;

	public SpriteEffect(String spritePath) {
		users = 0;
		// Load the effect sprite
		sprite = AnimationData.load(spritePath);
	}

	@Override
	public final void onHit(int index, Vector2 position, float scale, float angle) {
		frame = index;
		this.position = position;
		width = scale;
		// The angle argument is stored as height and passed as the drawn rotation.
		height = angle;
		// The effect lives at least two seconds and is released only when its animation has also
		// finished.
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
	public final void draw(SpriteBatch canvas) {
		if (sprite != null) {
			sprite.draw(frame, canvas, position.x, position.y, width, width, height, false);
		}
	}

	@Override
	public final void dispose() {
		AnimationData.unload(sprite);
	}
}
