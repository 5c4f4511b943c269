/*
 * Moves a ball across the table with its own drag, and handles its fall into a pocket: capture, a
 * spiral pull, shrinking, and then either scoring or a cue-ball respawn. Each update applies drag
 * or the spiral, then runs shrink, handlePocket and the stop check, and finally captureByPocket. A
 * capture found in one frame therefore starts shrinking the ball in the next. Collisions, the
 * respawn and onSpawn reset the captured, sunk, settled and stopped flags.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class MovingBall extends GameObject {
    protected boolean shadowShown;
    protected boolean captured;
    protected boolean sunk;
    protected float spinAngle;
    /**
     * Once the ball is captured, its velocity is a vector of length pullForce at angle spinAngle.
     */
    protected float pullForce;
    protected float alpha = 1;
    private AnimationData shadow;

    // 改变大小
    private void resize(Vector2 size) {
        // size holds radius-like halves: the fixture radius takes size.x, width and depth become
        // twice size, and the local centre becomes size. The body is deactivated around the change
        // so Box2D rebuilds its broad-phase proxy with the new radius.
        body.setActive(false);
        body.getFixtureList().get(0).getShape()
                .setRadius(size.x);
        body.setActive(true);
        setWidth(size.x * 2);
        setDepth(size.y * 2);
        setLocalCenter(size);
    }

    // 设置初始速度
    @Override
    public void onSpawn() {
        if (body != null) {
            // Gravity is off, so the ball moves only by the velocity set here and in update.
            body.setGravityScale(0);

            if (startVelocity != null) {
                body.setLinearVelocity(startVelocity);
            }

            // 清除状态
            captured = false;
            sunk = false;
        }
    }

    // 处理摩擦力
    @Override
    public void update(float delta) {
        // 处理速度
        Vector2 velocity = body.getLinearVelocity();
        Vector2 drag = attenuation.cpy();

        if (!captured) {
            // Drag acts against the direction of motion. For velocity (3, 4) and drag (0.05,
            // 0.05), the angle is about 53 degrees, so (0.03, 0.04) is taken off, giving (2.97,
            // 3.96). A zero component stays zero so the ball does not drift sideways.
            velocity.add(
                    velocity.x == 0 ? 0 : -drag.x *
                            MathUtils.cos(velocity.angleDeg() * MathUtils.degreesToRadians), velocity.y == 0 ?
                    0 :
                    -drag.y *
                            MathUtils.sin(velocity.angleDeg() * MathUtils.degreesToRadians));
        } else {
            // A captured ball ignores drag and circles: spinAngle grows by 0.3 per frame, read as
            // radians, and the speed stays at pullForce.
            spinAngle += 0.3F;
            velocity.set(pullForce * MathUtils.cos(spinAngle),
                    pullForce * MathUtils.sin(spinAngle));
        }

        body.setLinearVelocity(velocity);

        // 评估大小变化以及处理收入袋中
        shrink();
        handlePocket();

        // Below 0.05 the ball is treated as stopped. The last heading is kept in heading so the
        // render rotation stays the same after it stops.
        if (velocity.len2() <= 0.05) {
            // 尚未停下
            if (!settled) {
                heading = velocity.angleDeg();
                body.setLinearVelocity(0, 0);
                settled = true;

                // 未进洞则停下
                if (!captured) {
                    // A captured ball becomes settled but not stopped, so shrink and handlePocket
                    // still decide how it ends.
                    stopped = true;
                }
            }
        } else {
            // 速度较快时加快动画
            if (velocity.len2() >= 3) {
                // Above a squared speed of 3 the animation advances five times as fast.
                delta *= 5;
            }
            if (art != null) {
                art.update(delta);
            }
            // A squared speed of 500 or more (about 22.4) marks the ball as captured without a
            // pocket check.
            if (velocity.len2() >= 500) {
                captured = true;
            }
        }
        captureByPocket();
    }

    // 碰撞处理
    @Override
    public void onCollide(GameObject other, float r) {
        // 重置清空状态
        settled = false;
        // Any contact lets the stop check run again from scratch.
        stopped = false;
        heading = 0;
        // The sound plays only for ball-to-ball contact.
        if (other instanceof MovingBall) {
            SoundManager.getInstance().playSound("billiards.ogg");
        }
    }

    // 绘制球及阴影（若启用）
    @Override
    public final void render(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        // A set view draws the ball by itself; otherwise the sprite batch is used.
        if (view != null) {
            view.draw(camera);
        } else {
            // A cue ball that has sunk stays hidden.
            if (art != null && !(cueBall && sunk)) {
                batch.begin();
                // Rotation adds the body angle, the direction of travel and heading. Once stopped,
                // the velocity angle is 0, so heading alone keeps the last direction.
                float rotation =
                        body.getAngle() * MathUtils.radiansToDegrees + body.getLinearVelocity()
                                .angleDeg() + heading;
                Color color = batch.getColor();
                // The ball and its shadow are tinted with alpha, and the batch colour is put back
                // afterwards.
                batch.setColor(1.0F, 1.0F, 1.0F, alpha);
                Vector2 center = body.getWorldCenter()
                        .cpy();
                center.sub(localCenter);
                // The sprite corner is the centre minus localCenter, with localCenter as the
                // rotation origin, so a shrinking ball stays centred. Every value is scaled by
                // 100.
                art.draw(variant, batch, 100.0F * center.x,
                        100.0F * center.y, 100.0F * localCenter.x,
                        100.0F * localCenter.y, 100.0F * width, 100.0F * depth,
                        rotation);

                if (shadowShown && shadow != null) {
                    center.add(localCenter);
                    shadow.draw(0, batch, 100.0F * center.x,
                            100.0F * center.y, false);
                }

                batch.setColor(color);
                batch.end();
            }
        }
    }

    @Override
    public final void dispose() {
    }

    // 模拟体积变化

    protected final void shrink() {
        if (captured) {
            Vector2 adjust = getLocalCenter();
            // Each captured frame takes 0.005 off both halves. A ball of radius 0.15 starts at a
            // length of about 0.212 and drops to 0.01 or below after 29 frames, when it counts as
            // sunk.
            adjust.x -= 0.005F;
            adjust.y -= 0.005F;
            resize(adjust);

            // 物体过小将消失
            if (adjust.len() <= 0.01) {
                stopped = true;
                sunk = true;
                body.setLinearVelocity(0, 0);
            }
        }
    }

    // 模拟吸入效果

    protected final void captureByPocket() {
        Vector2 pos = body.getPosition()
                .cpy();

        if (!ClubPoolGame.getInstance()
                .getScene()
                .getPockets()
                .isEmpty()) {
            if (!captured) {
                for (Vector2 pocket : ClubPoolGame.getInstance()
                        .getScene()
                        .getPockets()) {
                    // A ball within 0.1 of a pocket (squared distance under 0.01) is captured by
                    // the first such pocket, and its spiral starts from its direction of travel in
                    // degrees.
                    if (pocket.cpy()
                            .dst2(pos) < 0.01) {
                        captured = true;
                        spinAngle = body.getLinearVelocity()
                                .angleDeg();
                        // pullForce is the squared distance times 100, so it stays below 1; a ball
                        // 0.05 away gets 0.25.
                        pullForce = pocket.cpy()
                                .dst2(pos) * 100;
                        break;
                    }
                }
            }
        }
    }

    // 处理进洞活动

    protected final void handlePocket() {
        if (sunk) {
            PoolScreen scene = ClubPoolGame.getInstance()
                    .getScene();

            // A sunk object ball has its pocket and score recorded. The cue ball is respawned
            // instead, once the scene has settled.
            if (!cueBall) {
                // A sunk object ball is recorded by its variant in the pending hits and adds one
                // to counter 1. It then shows a score popup and has its body removed from the
                // scene.
                captured = false;
                scene.getPendingHits()
                        .add(Integer.valueOf(variant));
                int[] stats = scene.getCounters();
                stats[1]++;
                scene.setCounters(stats);
                // The popup flies to the first popup x on the player's turn and to the second
                // otherwise, with the third value as y.
                ScorePopups.getInstance()
                        .spawn(new boolean[]{true, !scene
                                        .isPlayerTurn(), false},
                                scene.scoreFor(score),
                                body.getPosition()
                                        .cpy()
                                        .scl(100),
                                new Vector2(scene.isPlayerTurn() ?
                                        scene.getPopupPositions()[0] :
                                        scene.getPopupPositions()[1], scene.getPopupPositions()[2]));
                scene.removeBody(body);
            } else if (scene.isSettled()) {
                // A sunk cue ball waits until the scene settles. It then shows a negative score
                // popup, gets its size back, moves to a free spot and clears its capture flags.
                ScorePopups.getInstance()
                        .spawn(new boolean[]{false, !scene
                                        .isPlayerTurn(), false},
                                -score,
                                body.getPosition()
                                        .cpy()
                                        .scl(100),
                                new Vector2(scene.isPlayerTurn() ?
                                        scene.getPopupPositions()[0] :
                                        scene.getPopupPositions()[1], scene.getPopupPositions()[2]));
                resize(new Vector2(getDiameter(),
                        getDiameter()));
                body.setTransform(scene.findFreeSpot(this), 0);
                captured = false;
                sunk = false;
            }
        }
    }

    public final boolean isCaptured() {
        return captured;
    }
}
