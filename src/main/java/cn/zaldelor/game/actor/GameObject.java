/*
 * Base class for table objects. create() maps a numeric type code to a subclass and stores the
 * code, and subclasses supply spawn, update, collision and dispose behaviour. The shared render()
 * draws either the attached PhysicsSprite or the AnimationData frame placed from the Box2D body.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.physics.PhysicsSprite;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;

public abstract class GameObject {
	/**
	 * The Box2D body whose position and angle drive rendering; render() with art needs it and
	 * localCenter to be set.
	 */
	protected Body body;
	protected float hurt;
	protected float diameter;
	protected float depth;
	protected float width;
	protected float health;
	protected float maxHealth;
	protected float scale;
	protected float forceScale;
	protected AnimationData art;
	protected BodyType bodyType;
	protected Vector2 startVelocity;
	protected ConfigNode config;
	/**
	 * When present, rendering and frame changes go to this sprite and art is bypassed.
	 */
	protected PhysicsSprite view;
	/**
	 * Offset between the body's world centre and the drawn corner, in world units; also used as
	 * the draw origin.
	 */
	protected Vector2 localCenter;
	protected Vector2 attenuation;
	protected String name;
	protected int score;
	/**
	 * The code passed to create().
	 */
	protected int type;
	protected int variant; // 样式、动作、物体等
	protected boolean cueBall;
	protected boolean breakable;
	protected boolean settled; // 自然停稳
	protected boolean stopped; // 速度归0
	protected boolean exploded;
	protected float heading;

	/**
	 * Codes 0, 1, 6, 7 and 8 give Pickup, PhysicsBody, MovingBall, ObjectBall and CueArm; any
	 * other code returns null.
	 */
	public static GameObject create(int type) {
		GameObject object = null;
		switch (type) {
		case 0:
			object = new Pickup();
			break;
		case 8:
			object = new CueArm();
			break;
		case 1:
			object = new PhysicsBody();
			break;
		case 6:
			object = new MovingBall();
			break;
		case 7:
			object = new ObjectBall();
			break;
		}
		if (object != null) {
			object.type = type;
		}
		return object;
	}

	public abstract void onSpawn();

	public abstract void update(float delta);

	/**
	 * Calls begin() and end() on the batch itself, so the caller must not have it open. World
	 * values are multiplied by 100 for the batch, e.g. a centre at (1.5, 2) with localCenter (0.1,
	 * 0.1) draws from (140, 190).
	 */
	public void render(Camera camera, SpriteBatch batch) {
		if (view != null) {
			view.draw(camera);
		} else if (art != null) {
			batch.begin();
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
			batch.end();
		}
	}

	public abstract void onCollide(GameObject target, float impactSpeed);

	public abstract void dispose();

	public final void setScore(int score) {
		this.score = score;
	}

	public final Vector2 getLocalCenter() {
		return localCenter;
	}

	public final PhysicsSprite getView() {
		return view;
	}

	public final void setView(PhysicsSprite view) {
		this.view = view;
	}

	public final void setVariant(int variant) {
		this.variant = variant;
	}

	/**
	 * With a view, only its frame changes and art is ignored; with neither a view nor art, nothing
	 * changes.
	 */
	public final void setArt(AnimationData art, int variant) {
		if (view != null) {
			view.setFrame(variant);
		} else if (art != null) {
			this.art = art;
			this.variant = variant;
			this.art.restart(variant);
		}
	}

	public final void setConfig(ConfigNode config) {
		this.config = config;
	}

	public final int getScore() {
		return score;
	}

	public final float getDiameter() {
		return diameter;
	}

	public final void setLocalCenter(Vector2 center) {
		this.localCenter = center;
	}

	public final boolean isCueBall() {
		return cueBall;
	}

	public final void setCueBall(boolean cueBall) {
		this.cueBall = cueBall;
	}

	public final void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final Body getBody() {
		return body;
	}

	public final void setBody(Body body) {
		this.body = body;
	}

	public final void setBodyType(BodyType bodyType) {
		this.bodyType = bodyType;
	}

	public final void setDiameter(float diameter) {
		this.diameter = diameter;
	}

	public final void setScale(float scale) {
		this.scale = scale;
	}

	public final void setStartVelocity(Vector2 startVelocity) {
		this.startVelocity = startVelocity;
	}

	public final void setDepth(float depth) {
		this.depth = depth;
	}

	public final void setWidth(float width) {
		this.width = width;
	}

	public final float getWidth() {
		return width;
	}

	/**
	 * Also resets maxHealth, so this sets the starting value rather than applying damage.
	 */
	public final void setHealth(float health) {
		this.health = health;
		maxHealth = health;
	}

	public final void setHurt(float hurt) {
		this.hurt = hurt;
	}

	public final void setAttenuation(Vector2 attenuation) {
		this.attenuation = attenuation;
	}

	public final void setBreakable(boolean breakable) {
		this.breakable = breakable;
	}

	public final void setForceScale(float forceScale) {
		this.forceScale = forceScale;
	}

	public final void setExploded(boolean exploded) {
		this.exploded = exploded;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
