/*
 * Zero-gravity table obstacle. update() applies attenuation as drag and brings the body to rest
 * once it is slow enough. onCollide() wakes it and then either wears down health until it breaks
 * or, for non-breakable ones, plays a sound and shows a score popup for object-ball hits.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public final class PhysicsBody extends GameObject {
	private float alpha;
	private boolean barrierHit;

	@Override
	public final void onSpawn() {
		body.setGravityScale(0f);
		alpha = 1f;
	}

	@Override
	public final void update(float delta) {
		if (art != null) {
			art.update(delta);
		}

		Vector2 velocity = body.getLinearVelocity();
		// Drag is split along the direction of travel: velocity (3, 4) at 53.13° with attenuation
		// (0.5, 0.5) gains (-0.3, -0.4) and becomes (2.7, 3.6).
		Vector2 drag = attenuation.cpy();

		// Sets velocity from attenuation and the velocity's angle in radians; an axis with zero speed
		// stays zero.
		float vx = velocity.x == 0 ? 0
				: -drag.x * MathUtils.cos(velocity.angleDeg() * MathUtils.degreesToRadians);
		float vy = velocity.y == 0 ? 0
				: -drag.y * MathUtils.sin(velocity.angleDeg() * MathUtils.degreesToRadians);

		// apply the new velocity values
		velocity.add(vx, vy);
		body.setLinearVelocity(velocity);
		// Spin below 0.5 is cut to zero so the body can reach rest.
		if (Math.abs(body.getAngularVelocity()) < 0.5f) {
			body.setAngularVelocity(0f);
		}

		// Linear speed is zeroed once its square is at most 0.05, but the body counts as settled
		// only after spin is also zero; until then this runs again each update.
		if (velocity.len2() <= 0.05 && !settled) {
			// heading keeps the direction of travel just before the stop.
			heading = velocity.angleDeg();
			body.setLinearVelocity(0f, 0f);
			if (body.getAngularVelocity() == 0) {
				settled = true;
				stopped = true;
				// Cleared so the next object-ball hit after coming to rest can show a popup again.
				barrierHit = false;
			}
		}
	}

	@Override
	public final void render(Camera camera, SpriteBatch batch) {
		if (view != null) {
			view.draw(camera);
		} else if (art != null) {
			batch.begin();
			Color color = batch.getColor();
			batch.setColor(1, 1, 1, alpha);

			// 获取身体旋转角度
			float rotation = MathUtils.radiansToDegrees * body.getAngle();
			// 获取世界坐标下的刚体中心，并减去局部中心
			Vector2 corner = body.getWorldCenter().cpy();
			corner.sub(localCenter);
			float ox = corner.x * 100.0F;
			float oy = corner.y * 100.0F;
			// 获取球体中心的局部坐标
			float cx = localCenter.x * 100.0F;
			float cy = localCenter.y * 100.0F;
			art.draw(variant, batch, ox, oy, cx, cy, width * 100.0F, 100.0F * depth, rotation);
			batch.setColor(color);
			batch.end();
		}
	}

	@Override
	public final void onCollide(GameObject target, float impactSpeed) {
		// Any hit wakes the body so update() checks for rest again.
		settled = false;
		stopped = false;

		if (breakable) {
			// A broken body ignores further hits.
			if (health <= 0) {
				return;
			}

			// Impact speed is spent from health: 5 after a hit of 3 leaves 2 and plays the barrier
			// sound; a second hit of 3 reaches -1 and breaks it.
			health -= impactSpeed;
			if (health <= 0) {
				SoundManager.getInstance().playSound("broken.ogg");
				PoolScreen scene = ClubPoolGame.getInstance().getScene();

				// Score popup goes to the side of the current player; score is passed negated.
				ScorePopups.getInstance().spawn(new boolean[] { false, !scene.isPlayerTurn(), false },
						-score, body.getPosition().cpy().scl(100f), new Vector2(
								scene.isPlayerTurn() ? scene.getPopupPositions()[0] : scene.getPopupPositions()[1],
								scene.getPopupPositions()[2]));
				// Break effect uses frame variant+6 at the body's pixel position.
				// With every pooled effect in use, the break shows no effect.
				PooledEntity effect = PooledEntity.acquire();
				if (effect != null) {
					effect.onHit(variant + 6, body.getPosition().cpy().scl(100f), scale, body.getAngle());
				}
				scene.removeBody(body);
			} else {
				SoundManager.getInstance().playSound("barrier.ogg");
			}
		} else {
			// Variants 4 and 5 stay silent, though the wake-up above still applies.
			if (variant == 4 || variant == 5) {
				return;
			}

			if (target instanceof ObjectBall) {
				SoundManager.getInstance().playSound("barrier.ogg");
				if (!barrierHit) {
					PoolScreen scene = ClubPoolGame.getInstance().getScene();
					ScorePopups.getInstance().spawn(new boolean[] { false, !scene.isPlayerTurn(), false },
							-score, body.getPosition().cpy().scl(100f), new Vector2(
									scene.isPlayerTurn() ? scene.getPopupPositions()[0] : scene.getPopupPositions()[1],
									scene.getPopupPositions()[2]));
					barrierHit = true;
				}
			}
		}
	}

	@Override
	public final void dispose() {
	}
}
