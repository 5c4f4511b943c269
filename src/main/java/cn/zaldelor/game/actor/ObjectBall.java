/*
 * Specialises the ball for the cue role. A ball flagged cueBall registers with the scene on spawn,
 * a captured ball spirals five times faster, and contacts with a ball or PhysicsBody add to
 * counter 3. Its update keeps the base order: drag, shrink, handlePocket, stop check, capture.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Cue ball with a lower stop threshold and a faster spiral than the base ball.
 */
public final class ObjectBall extends MovingBall {

    @Override
    public final void onSpawn() {
        super.onSpawn();
        // A ball marked as the cue ball registers itself with the scene as soon as it spawns.
        if (cueBall) {
            ClubPoolGame.getInstance()
                    .getScene()
                    .setCueBall(this);
        }
    }

    @Override
    public final void update(float delta) {
        // 处理速度
        Vector2 velocity = body.getLinearVelocity();
        Vector2 drag = attenuation.cpy();

        if (!captured) {
            velocity.add(
                    velocity.x == 0 ? 0 : -drag.x *
                            MathUtils.cos(velocity.angleDeg() * MathUtils.degreesToRadians), velocity.y == 0 ?
                    0 :
                    -drag.y *
                            MathUtils.sin(velocity.angleDeg() * MathUtils.degreesToRadians));
        } else {
            // Each frame spinAngle grows by 1.5 instead of 0.3.
            spinAngle += 1.5F;
            velocity.set(pullForce * MathUtils.cos(spinAngle),
                    pullForce * MathUtils.sin(spinAngle));
        }

        body.setLinearVelocity(velocity);
        shrink();
        handlePocket();

        // The ball stops at a squared speed of 0.01 (about 0.1) and sets stopped even while
        // captured; there is no high-speed capture here.
        if (velocity.len2() <= 0.01) {
            if (!settled) {
                heading = velocity.angleDeg();
                body.setLinearVelocity(0, 0);
                settled = true;
                stopped = true;
            }
        } else {
            if (velocity.len2() >= 3) {
                delta *= 5;
            }
            if (art != null) {
                art.update(delta);
            }
        }
        captureByPocket();
    }

    @Override
    public final void onCollide(GameObject other, float r) {
        if (this.body != null) {
            if (other instanceof MovingBall ||
                    other instanceof PhysicsBody) {
                int[] ss =
                        ClubPoolGame.getInstance()
                                .getScene()
                                .getCounters();
                // The count goes straight into the array returned by getCounters, and no sound
                // plays, unlike in the base class.
                ss[3]++;
            }
            settled = false;
            stopped = false;
            heading = 0;
        }
    }
}
