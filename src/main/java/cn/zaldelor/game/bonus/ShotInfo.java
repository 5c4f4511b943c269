package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;

import com.badlogic.gdx.math.Vector2;

/**
 * Plain holder for one saved shot. Every field stays at its default until set, so it must be
 * filled before LevelState.save.
 */
public final class ShotInfo {
	private int				row;
	private int				col;
	private int				layer;
	private String			name;
	private AnimationData	sprite;
	private Vector2			position;
	private Vector2			velocity;
	private Vector2			offset;
	private boolean			hidden;
	private boolean			active;

	/**
	 * The sprite is not saved. On load it is looked up again by name.
	 */
	public final AnimationData getSprite() {
		return sprite;
	}

	public final void setRow(int row) {
		this.row = row;
	}

	public final void setSprite(AnimationData data) {
		sprite = data;
	}

	public final void setPosition(Vector2 pos) {
		position = pos;
	}

	public final void setName(String str) {
		name = str;
	}

	public final void setHidden(boolean b) {
		hidden = b;
	}

	public final int getRow() {
		return row;
	}

	public final void setCol(int col) {
		this.col = col;
	}

	public final void setVelocity(Vector2 vel) {
		velocity = vel;
	}

	public final void setActive(boolean b) {
		active = b;
	}

	public final int getCol() {
		return col;
	}

	public final void setLayer(int layer) {
		this.layer = layer;
	}

	public final void setOffset(Vector2 offset) {
		this.offset = offset;
	}

	public final int getLayer() {
		return layer;
	}

	public final boolean isHidden() {
		return hidden;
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

	public final Vector2 getVelocity() {
		return velocity;
	}

	public final Vector2 getOffset() {
		return offset;
	}
}
