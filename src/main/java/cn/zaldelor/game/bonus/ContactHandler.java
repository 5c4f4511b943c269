/*
 * Box2D contact listener for the owning pool screen. After the solver handles a touching pair,
 * postSolve stores both bodies and the size of their normal impulse as a ContactRecord in the
 * owner's contacts list. beginContact, endContact and preSolve record nothing.
 */
package cn.zaldelor.game.bonus;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import cn.zaldelor.game.actor.GameObject;
import cn.zaldelor.physics.PhysicsSprite;

final class ContactHandler implements ContactListener
{
	/**
	 * Screen whose contacts list receives one record per postSolve call.
	 */
	final PoolScreen owner;
	ContactHandler(PoolScreen poolScreen)
	{
		this.owner = poolScreen;
	}
	@Override
	public final void beginContact(Contact contact)
	{
		Fixture fixtureA = contact.getFixtureA();
		Fixture fixtureB = contact.getFixtureB();
		Body bodyA = fixtureA.getBody();
		Body bodyB = fixtureB.getBody();
		// the user data is looked up but not used
		if (bodyA.getUserData() instanceof GameObject)
			bodyA.getUserData();
		else if (bodyA.getUserData() instanceof PhysicsSprite)
			((PhysicsSprite) bodyA.getUserData()).getUserData();
		if (bodyB.getUserData() instanceof GameObject)
			bodyB.getUserData();
		else if (bodyB.getUserData() instanceof PhysicsSprite)
			((PhysicsSprite) bodyB.getUserData()).getUserData();
	}

	@Override
	public final void endContact(Contact contact) {
	}

	@Override
	public final void postSolve(Contact contact, ContactImpulse impulse)
	{
		float[] impulses = impulse.getNormalImpulses();
		float impulseSq = 0;
		Fixture fixtureA = contact.getFixtureA();
		Fixture fixtureB = contact.getFixtureB();
		Body bodyA = fixtureA.getBody();
		Body bodyB = fixtureB.getBody();
		// The impulse is the length of both points' impulses. If either squared value overflows to
		// infinity, the recorded impulse stays 0.
		if (impulses[0] * impulses[0] < Float.MAX_VALUE && impulses[0] * impulses[0] + impulses[1] * impulses[1] < Float.MAX_VALUE)
			impulseSq = impulses[0] * impulses[0] + impulses[1] * impulses[1];
		// For example, point impulses 3 and 4 give a recorded impulse of sqrt(9 + 16) = 5. Box2D
		// calls postSolve on each step while a pair keeps touching, so a lasting contact adds a
		// record every step.
		ContactRecord record = new ContactRecord(
				owner,
				bodyA, bodyB, (float) Math.sqrt(impulseSq));
		owner.contacts.add(record);
	}
	@Override
	public final void preSolve(Contact contact, Manifold manifold) {
	}
}
