package cn.zaldelor.game.actor;

import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.graphics.g2d.g;

public final class Pickup extends GameObject {
	private boolean ticking;

	@Override
	public final void update(float delta) {
		if (ticking) {
			Color tint = view.getTint();
			tint.r -= delta / 2;
			// Fades by lowering the red channel at 0.5 per second; once it reaches zero the body
			// is removed instead of re-tinted.
			if (tint.r <= 0.0F) {
				ClubPoolGame.getInstance().getScene().removeBody(body);
			} else {
				view.setTint(tint);
			}
		}
	}

	@Override
	public final void onSpawn() {
		// 将自身登记到当前场景
		ClubPoolGame.getInstance().getScene().addObject(this);
	}

	@Override
	public final void render(a_2 camera, g canvas) {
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
