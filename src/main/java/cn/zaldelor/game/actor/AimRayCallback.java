/*
 * Ray-cast callback for Aimer: the hit fixture is mapped back to its GameObject, the owner's cue
 * ball is passed over, and a MovingBall or PhysicsBody sets the owner's rayHit and ends the cast.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.physics.PhysicsSprite;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

final class AimRayCallback implements RayCastCallback {
    final Aimer owner;

    AimRayCallback(Aimer owner) {
        this.owner = owner;
    }

    @Override
    public final float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        Body body = fixture.getBody();
        GameObject hitObject = null;
        // The object is either the body's user data or held one level down inside a PhysicsSprite.
        if (body.getUserData() instanceof GameObject) {
            hitObject = (GameObject) body.getUserData();
        } else if (body.getUserData() instanceof PhysicsSprite) {
            hitObject = (GameObject) ((PhysicsSprite) body.getUserData()).getUserData();
        }
        if (hitObject == owner.cueBall) {
            return 1.0f;
        }
        if (hitObject instanceof MovingBall || hitObject instanceof PhysicsBody) {
            owner.rayHit = true;
            return 0;
        }
        return 1.0f;
    }
}
