/*
 * Value holder for one solved contact: the two Box2D bodies and the size of their normal impulse,
 * readable through getters and never changed after construction.
 */
package cn.zaldelor.game.bonus;

import com.badlogic.gdx.physics.box2d.Body;

final class ContactRecord
{
	private Body bodyA;
	private Body bodyB;
	private float normalImpulse;
	final PoolScreen owner;
	
	ContactRecord(PoolScreen poolScreen, Body bodyA, Body bodyB, float impulse)
	{
		this.owner = poolScreen;
		this.bodyA = bodyA;
		this.bodyB = bodyB;
		this.normalImpulse = impulse;
	}
	final Body getBodyA() {
		return bodyA;
	}
	final Body getBodyB() {
		return bodyB;
	}
	final float getNormalImpulse() {
		return normalImpulse;
	}
}
