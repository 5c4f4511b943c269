/*
 * Drives a cue stick that swings back and forth along its heading while aiming, then strikes
 * toward the aim point and resets when it hits something. onSpawn must run first with a body,
 * because it registers the arm with the scene and creates armOffset, which setAim and update use.
 * shoot sets the aim and activates the arm. update swings it until the forward end of a swing,
 * then extends it along the stroke and pushes it at the aim. onCollide ends the stroke and
 * unsettles the scene.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public final class CueArm extends GameObject {
    private boolean pulling;
    private boolean active;
    private boolean hitting;
    private boolean launched;
    /**
     * Both bounds are compared with 20 times the offset length: the draw-back stops once that
     * passes 0.5, and the forward swing stops once it drops below 0.2.
     */
    private float minReach = 0.5F;
    private float maxReach = 0.2F;
    private float reach;
    private float power;
    private float speed;
    private Vector2 aim;
    private Vector2 armOffset;

    /**
     * Turns an angle in degrees and a length into a vector; for example 90 and 0.0003 give roughly
     * (0, 0.0003).
     */
    private static Vector2 polarVector(float angle, float length) {
        return new Vector2(length * MathUtils.cos(angle * MathUtils.degreesToRadians),
                length * MathUtils.sin(angle * MathUtils.degreesToRadians));
    }

    // 初始化力臂
    @Override
    public final void onSpawn() {
        if (body != null) {
            body.setGravityScale(0);
            ClubPoolGame.getInstance()
                    .getScene()
                    .setCueArm(this);
            // armOffset is created only here, so setAim and update must come after a spawn that
            // had a body.
            armOffset = new Vector2();
        }
    }

    // 增长或者缩短段力臂
    @Override
    public final void update(float delta) {
        if (active) {
            if (!hitting) {
                if (pulling) {
                    // Draw-back adds 0.0003 per frame to the offset against the heading; from
                    // zero, the length passes 0.025 (0.5 / 20) after about 84 frames.
                    if (armOffset.len() * 20 <= minReach) {
                        armOffset.sub(polarVector(heading,
                                0.0003F));
                    } else {
                        pulling = false;
                    }
                } else {
                    // The forward swing shortens the offset in 0.0003 steps until its length drops
                    // under 0.01 (0.2 / 20), and then the arm starts pulling again.
                    if (armOffset.len() * 20 >= maxReach) {
                        armOffset.add(polarVector(heading,
                                0.0003F));
                    } else {
                        pulling = true;
                        // A launched shot begins striking at the forward end of a swing, and
                        // clearAimPath and clearAimHits are called together.
                        if (launched) {
                            hitting = true;
                            ClubPoolGame.getInstance()
                                    .getScene()
                                    .clearAimPath();
                            ClubPoolGame.getInstance()
                                    .getScene()
                                    .clearAimHits();
                        }
                    }
                }
                // reach keeps the current swing extent; a stroke started by setHitting without a
                // shot uses it as its length.
                reach = armOffset.len() * 20;
                // Each frame moves the body by the whole current offset, added while pulling and
                // subtracted while swinging forward.
                body.setTransform(pulling ?
                                body.getPosition()
                                        .add(armOffset) :
                                body.getPosition()
                                        .sub(armOffset),
                        body.getAngle());
            } else if (aim != null) {
                // Stroke length is measured as 20 times the offset. A shot with power 3 and speed
                // 2 gives 0.5 + 0.5 = 1.0, so the arm extends in 0.001 steps until the offset is
                // longer than 0.05.
                float strokeLength = launched ? minReach + (power + speed) / 10F :
                        minReach + reach;
                if (armOffset.len() * 20 <= strokeLength) {
                    armOffset.sub(polarVector(heading,
                            0.001F));
                    body.setTransform(body.getPosition()
                                    .add(armOffset),
                            body.getAngle());
                } else {
                    // At full stroke the arm is pushed toward the aim point every frame until
                    // onCollide stops it.
                    Vector2 hit =
                            aim.cpy()
                                    .sub(body.getPosition());
                    body.applyForceToCenter(hit.scl(
                            forceScale * 10F), true);
                }
            }
        }
    }

    // 击球

    public final void shoot(float power, float speed, Vector2 aim,
                            GameObject target, Vector2 hitPoint,
                            float targetDeviation) {
        launched = true;
        this.power = power;
        this.speed = speed;
        setAim(aim, targetDeviation);
        active = true;
        PoolScreen scene = ClubPoolGame.getInstance()
                .getScene();
        // The scene records the pole origin, the expected hit point and the target ball, and
        // update clears the last two when the strike begins.
        scene.setPoleOrigin(aim.cpy());
        scene.getAimPath()
                .add(hitPoint.cpy());
        scene.getAimHits()
                .add(target);
    }

    @Override
    public final void onCollide(GameObject other, float f) {
        if (body != null && active && hitting) {
            SoundManager.getInstance()
                    .playSound("ballarm.ogg");
            // The arm is parked at the origin with no velocity, heading or offset, and every phase
            // flag is cleared, so the next shot starts again from setAim.
            body.setTransform(0, 0, 0);
            body.setLinearVelocity(0, 0);
            heading = 0;
            armOffset.set(0, 0);
            active = false;
            hitting = false;
            launched = false;
            ClubPoolGame.getInstance()
                    .getScene()
                    .unsettle();
        }
    }

    @Override
    public final void render(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        if (active) {
            batch.begin();
            float rotation = body.getAngle() * MathUtils.radiansToDegrees;
            Vector2 center = body.getWorldCenter()
                    .cpy();
            // The arm is drawn only while active, at the body centre scaled by 100 and at the
            // body's angle.
            art.draw(variant, batch, 100.0F * center.x,
                    100.0F * center.y, 1.0F, 1.0F, rotation, false);
            batch.end();
        }
    }

    // 重置力臂位置

    public final void setAim(Vector2 loc, float angle) {
        aim = loc;
        heading = angle;
        // The arm sits behind the aim point by half its width plus maxReach along the heading. For
        // heading 0, width 0.6 and loc (1, 1), the body is placed at (0.5, 1), and the next
        // draw-back starts from zero offset.
        Vector2 direction =
                polarVector(heading, getWidth() / 2 + maxReach);
        armOffset.set(0, 0);
        pulling = true;
        // heading holds the aim angle in degrees; it is converted to radians for the body.
        body.setTransform(loc.cpy()
                        .sub(direction),
                heading * MathUtils.degreesToRadians);
    }

    public final boolean isActive() {
        return active;
    }

    public final void activate() {
        active = true;
    }

    public final boolean isHitting() {
        return hitting;
    }

    /**
     * Starting a stroke this way leaves launched false, so its length is minReach plus the last
     * reach.
     */
    public final void setHitting() {
        hitting = true;
    }

    @Override
    public final void dispose() {
    }
}
