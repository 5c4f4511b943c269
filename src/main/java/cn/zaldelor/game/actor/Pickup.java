package cn.zaldelor.game.actor;

import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class Pickup extends GameObject {
	private boolean ticking;

	@Override
	public final void update(float delta) {
		if (ticking) {
			Color tint = view.getTint();
			tint.a -= delta / 2;
			// Fades by lowering the alpha at 0.5 per second; once it reaches zero the body
			// is removed instead of re-tinted.
			if (tint.a <= 0.0F) {
				ClubPoolGame.getInstance().getScene().removeBody(body);
			} else {
				view.setTint(tint);
			}
		}
	}

	@Override
	public final void onSpawn() {
		// 将自身登记到当前场景
		ClubPoolGame.getInstance().getScene().setActiveBall(this);
	}

	@Override
	public final void render(Camera camera, SpriteBatch batch) {
	}

	@Override
	public final void dispose() {
		if (view != null) {
			view.dispose();
		}
	}

	@Override
	public final void onCollide(GameObject other, float impactSpeed) {
	}
}
