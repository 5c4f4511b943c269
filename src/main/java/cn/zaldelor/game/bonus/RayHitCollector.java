/*
 * Box2D ray-cast callback that fills the owner's aimPath and aimHits lists in step, one hit point
 * and its game object per entry, skipping hits on the cue ball.
 */
package cn.zaldelor.game.bonus;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import cn.zaldelor.game.actor.GameObject;
import cn.zaldelor.physics.PhysicsSprite;

final class RayHitCollector implements RayCastCallback
{
	final PoolScreen owner;
	RayHitCollector(PoolScreen poolScreen)
	{
		this.owner = poolScreen;
	}
	
	@Override
	public final float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
	{
		Body body = fixture.getBody();
		GameObject obj = null;
		
		if (body.getUserData() instanceof GameObject)
		{
			obj = (GameObject) body.getUserData();
		}
		else if (body.getUserData() instanceof PhysicsSprite)
		{
			obj = (GameObject) ((PhysicsSprite) body.getUserData()).getUserData();
		}
		// Bodies whose user data is neither kind reach this check with a null object and are
		// recorded with null.
		if (obj != owner.cueBall)
		{
			// skip points that were already recorded
			boolean found = false;
			for (Object hitPoint : owner.aimPath)
			{
				if (((Vector2) hitPoint).dst2(point) < 1.1920929e-06f)
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				owner.aimPath.add(point.cpy());
				owner.aimHits.add(obj);
			}
		}
		// Returning 1 leaves the ray unclipped, so every fixture along it is reported.
		return 1;
	}
}
