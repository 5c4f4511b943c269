/*
 * Plain holder for one world-map shot. LevelState.load fills each field through the setters, and
 * save reads back every field except the sprite. The three vectors are kept as the references
 * passed in, so changing a returned vector changes the stored one.
 */
package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;

import com.badlogic.gdx.math.Vector2;

/**
 * One level entry of the world map. Every field stays at its default until set, so it must be
 * filled before LevelState.save.
 */
public final class ShotInfo {
	private int				id;
	private int				openFrame;
	private int				closedFrame;
	private String			name;
	/**
	 * Not written by save; load resolves it again from name through the asset manager.
	 */
	private AnimationData	sprite;
	private Vector2			position;
	private Vector2			unlockPrice;
	private Vector2			chips;
	private boolean			unlocked;
	private boolean			active;

	public final AnimationData getSprite() {
		return sprite;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setSprite(AnimationData data) {
		sprite = data;
	}

	public final void setPosition(Vector2 pos) {
		position = pos;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public final int getId() {
		return id;
	}

	public final void setOpenFrame(int openFrame) {
		this.openFrame = openFrame;
	}

	public final void setUnlockPrice(Vector2 price) {
		unlockPrice = price;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final int getOpenFrame() {
		return openFrame;
	}

	public final void setClosedFrame(int closedFrame) {
		this.closedFrame = closedFrame;
	}

	public final void setChips(Vector2 chips) {
		this.chips = chips;
	}

	public final int getClosedFrame() {
		return closedFrame;
	}

	public final boolean isUnlocked() {
		return unlocked;
	}

	public final boolean isActive() {
		return active;
	}

	public final String getName() {
		return name;
	}

	public final Vector2 getPosition() {
		return position;
	}

	public final Vector2 getUnlockPrice() {
		return unlockPrice;
	}

	public final Vector2 getChips() {
		return chips;
	}
}
