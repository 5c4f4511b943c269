/*
 * Full-screen view that plays an opening animation, which can be preceded by a yes/no sound
 * prompt, and then passes the sound choice to a callback. The constructor measures the display and
 * sets the static scale. It then loads scaled sprites from assets and starts an AnimationHandler
 * tick. On each tick, update advances state and phase using frameCount, which onDraw increments.
 * While needsRedraw holds, update invalidates the view and books the next tick about 85 ms later.
 * Reaching state 3 reports soundEnabled, and release frees the bitmaps, the player and the
 * handler.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.core.BooleanCallback;
import cn.telvebex.sdk.util.CommonUtil;
import cn.telvebex.sdk.util.ResourceLookup;

import java.util.List;

public final class BillingPopup extends View {

	private Resources resources = null;
	private boolean landscape = false;

	/**
	 * Cleared on entering state 3; any later update call only runs release and returns.
	 */
	private boolean running = true;
	/**
	 * True means the prompt stays on screen and the loop stays idle until a button is released.
	 */
	private boolean waitForTouch;

	// 0: intro, 1: sound prompt, 2: animation, 3: finished
	private int state = 1;

	/**
	 * Raw display size in pixels; the height loses 50 when density is above 240 dpi.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Static, so the last choice outlives this view; set only while leaving state 1 and passed to
	 * the listener in state 3.
	 */
	public static boolean soundEnabled = false;

	private Bitmap frameBitmap;
	private BitmapPainter painter;

	private Sprite logo;
	private Sprite[] logoFrames;
	private Sprite[] rotateFrames;
	private Sprite carrierTitle;
	private Sprite star;
	private Sprite gameTitle;
	private Sprite soundAsk;
	private Sprite yesButton, noButton;
	private Sprite yesButtonHighlight, noButtonHighlight;
	private Sprite rocker;

	/**
	 * Density divided by 240, capped at 1; Sprite's constructor reads it, so it must be set before
	 * any sprite loads.
	 */
	public static float scale = 0.0F;

	// step of the animation state, 0..3
	private int phase;

	/**
	 * Incremented once per onDraw and reset by update whenever a state or phase ends, so it counts
	 * frames drawn in the current step.
	 */
	private int frameCount;

	Activity activity;

	/**
	 * Pixel step for the bounce: a logo moves up by offset for value -4 and down by twice offset
	 * for value -2.
	 */
	private int offset = 3;

	/**
	 * One row per frame of phase 2 and one column per logo; values of 0 or more show the rotating
	 * sprite, -2, -3 and -4 show the logo low, centred or high, and -1 shows nothing.
	 */
	private int[][] frameTable = { { -1, -1, -1 }, { -1, 0, -1 }, { -1, -1, -1 }, { -1, 0, 1 }, { 1, -1, 2 }, { 2, 0, 1 }, { 1, -1, 2 }, { -1, -2, 0 }, { 0, -4, -1 },
			{ -1, -3, 0 }, { -2, -3, -1 }, { -4, -3, 0 }, { -3, -3, -1 }, { -3, -3, -2 }, { -3, -3, -3 } };

	/**
	 * Spacing and extra touch margin in pixels, scaled in the constructor.
	 */
	private int gap = 10;
	/**
	 * Button under the finger: -21 for yes, -22 for no, 0 for none; it also picks the highlighted
	 * sprite in state 1.
	 */
	private int touchResult;
	private MediaPlayer player;
	private BooleanCallback listener;

	public BillingPopup(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public BillingPopup(Activity activity, boolean waitForTouch, boolean popupWindow, BooleanCallback listener) {
		super(activity);

		this.activity = activity;
		// Must come before the loads below, because loadFromDefaultContext reads this static
		// context.
		Sprite.context = activity;

		this.listener = listener;
		try {
			// If the lookup throws, resources stays null and landscape stays false.
			resources = activity.getPackageManager().getResourcesForApplication(activity.getApplicationInfo());
			landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Runs before the sprite loads and the gap scaling, since both read scale; for example, a
		// scale of 0.7 turns the gap of 10 into 7.
		updateDisplayMetrics(popupWindow);
		gap = (int) (gap * scale);

		this.waitForTouch = waitForTouch;
		// Without a prompt, needsRedraw starts true so the first tick keeps the loop running; with
		// a prompt, the loop waits for a button release.
		if (!waitForTouch) {
			state = 2;
			needsRedraw = true;
		} else {
			state = 1;
			needsRedraw = false;
		}
		// One catch covers every load, so a failure leaves that sprite and all later ones null.
		try {
			logoFrames = new Sprite[3];
			logoFrames[0] = Sprite.loadFromDefaultContext("/OpeningAnimation/g_logo_sp.png");
			logoFrames[1] = Sprite.loadFromDefaultContext("/OpeningAnimation/g_logo_cmcc.png");
			logoFrames[2] = Sprite.loadFromDefaultContext("/OpeningAnimation/g_logo_cp.png");

			rotateFrames = new Sprite[3];
			rotateFrames[0] = Sprite.loadFromDefaultContext("/OpeningAnimation/g_rotate_left.png");
			rotateFrames[1] = Sprite.loadFromDefaultContext("/OpeningAnimation/g_rotate_mid.png");
			rotateFrames[2] = Sprite.loadFromDefaultContext("/OpeningAnimation/g_rotate_right.png");

			carrierTitle = Sprite.loadFromDefaultContext("/OpeningAnimation/g_cmcc_title.png");
			star = Sprite.loadFromDefaultContext("/OpeningAnimation/g_star.png");
			gameTitle = Sprite.loadFromDefaultContext("/OpeningAnimation/g_game_title.png");
			soundAsk = Sprite.loadFromDefaultContext("/OpeningAnimation/g_sound_ask.png");

			yesButton = Sprite.loadFromDefaultContext("/OpeningAnimation/g_yes.png");
			noButton = Sprite.loadFromDefaultContext("/OpeningAnimation/g_no.png");

			yesButtonHighlight = Sprite.loadFromDefaultContext("/OpeningAnimation/g_yes_hl.png");
			noButtonHighlight = Sprite.loadFromDefaultContext("/OpeningAnimation/g_no_hl.png");

			logo = Sprite.loadFromDefaultContext("/OpeningAnimation/g_logo.png");

			rocker = Sprite.loadFromDefaultContext("/OpeningAnimation/g_rocker.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		handler = new AnimationHandler(this);
		handler.scheduleNext(50);

		// When this app declares no matching activity, an info dialog is shown whose button
		// finishes the activity.
		if (!isGameCenterRegistered()) {
			CommonUtil.createInfoDialog(activity, ResourceLookup.getString("gc_billing_cmgc_game_tag"), new FinishClickListener(this, activity));
		}

	}

	static boolean loaded = false;

	/**
	 * Hit areas are each button's offset rectangle widened by gap on every side. A press (released
	 * false) on a button only redraws it highlighted. A release sets needsRedraw and books a tick
	 * 85 ms later, where update reads touchResult. After release has nulled the buttons, this
	 * returns at once.
	 */
	private void handleTouch(int x, int y, boolean released) {
		if (yesButton == null || noButton == null) {
			return;
		}
		if (x >= yesButton.getOffsetX() - gap && x <= yesButton.getOffsetX() + yesButton.getWidth() + gap
				&& y >= yesButton.getOffsetY() - gap && y <= yesButton.getOffsetY() + yesButton.getHeight() + gap) {
			// Once the loop runs, needsRedraw is true and further button touches are ignored.
			if (!needsRedraw) {
				touchResult = -21;
				needsRedraw = released;
				if (needsRedraw) {
					handler.scheduleNext(85);
				} else {
					postInvalidate();
				}
			}
		} else if (x >= noButton.getOffsetX() - gap && x <= noButton.getOffsetX() + noButton.getWidth() + gap
				&& y >= noButton.getOffsetY() - gap && y <= noButton.getOffsetY() + noButton.getHeight() + gap) {
			if (!needsRedraw) {
				touchResult = -22;
				needsRedraw = released;
				if (needsRedraw) {
					handler.scheduleNext(85);
				} else {
					postInvalidate();
				}
			}
		} else {
			// A touch outside both buttons opens the browser only while the loop is idle.
			touchResult = 0;
			if (!needsRedraw) {
				BillingManager.openBrowser(activity, "http://portal.example/a/?utm=pl1");
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleTouch(x, y, false);
			break;
		case MotionEvent.ACTION_UP:
			handleTouch(x, y, true);
			break;
		}
		// Returning true for every event keeps the view receiving ACTION_UP after ACTION_DOWN.
		return true;
	}

	/**
	 * When true, update keeps invalidating and rescheduling; when false, the loop stops after the
	 * current tick.
	 */
	private boolean needsRedraw;
	private AnimationHandler handler;

	private void prepareFrame(BitmapPainter target) {
		target.clearCanvas();
		target.fillRect(screenWidth, screenHeight);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// A screen-sized bitmap and painter are created on each draw; prepareFrame clears it
			// and fills the background first.
			frameBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			painter = new BitmapPainter(canvas, frameBitmap);

			switch (state) {

			case 0:
				prepareFrame(painter);
				painter.drawImage(gameTitle, screenWidth / 2 - gameTitle.getWidth() / 2, screenHeight / 4,
						80);
				painter.clipRect(screenWidth, screenHeight);
				break;
			case 1:

				prepareFrame(painter);

				// Layout runs bottom-up: with a height of 800, gap 10, buttons 60 high, prompt 40,
				// logo 100 and title 80, in portrait buttonY is 730, soundAskY 610, logoY 500 and
				// titleY (500-80)/2 = 210.
				int buttonY = screenHeight - yesButton.getHeight() - gap;
				painter.drawImage(touchResult == -21 ? yesButtonHighlight : yesButton, gap, buttonY, 96);
				painter.drawImage(touchResult == -22 ? noButtonHighlight : noButton, screenWidth - noButton.getWidth() - gap, buttonY,
						96);

				// In landscape the prompt shares the buttons' row, with no extra lift.
				int soundAskY = buttonY - (!landscape ? soundAsk.getHeight() + gap * 8 : 0);
				painter.drawImage(soundAsk, (screenWidth - soundAsk.getWidth()) / 2, soundAskY, 96);

				int logoY = soundAskY - (logo.getHeight() + gap);
				painter.drawImage(logo, (screenWidth - logo.getWidth()) / 2, logoY, 96);

				int titleY = (logoY - gameTitle.getHeight()) / 2;
				painter.drawImage(gameTitle, (screenWidth - gameTitle.getWidth()) / 2, titleY, 96);
				break;
			case 2:
				prepareFrame(painter);
				painter.drawImage(rocker, (screenWidth - rocker.getWidth()) / 2, (screenHeight - rocker.getHeight()) / 2, 96);
				switch (phase) {
				// Phase 0 shows logoFrames[1] and carrierTitle as a pair centred side by side,
				// with the title pushed two gaps further right; phase 1 has no case here, so only
				// the rocker is drawn.
				case 0:
					painter.drawImage(logoFrames[1], (screenWidth - logoFrames[1].getWidth() - carrierTitle.getWidth()) / 2, (screenHeight - logoFrames[1].getHeight()) / 2, 96);

					painter.drawImage(carrierTitle, (screenWidth + logoFrames[1].getWidth() - carrierTitle.getWidth()) / 2 + gap * 2, (screenHeight - carrierTitle.getHeight()) / 2,
							96);
					break;
				case 2:
					int rockerWidth = rocker.getWidth();
					int rockerX = (screenWidth - rockerWidth) / 2;
					// The rocker's width is split into three slots, and each sprite is centred in
					// its own slot; for example, with width 300, column 1 and a sprite 80 wide, x
					// = 10 + rockerX + 100.
					for (int col = 0; col < 3; col++) {
						int frameValue = frameTable[frameCount][col];
						int logoX = (rockerWidth / 3 - logoFrames[col].getWidth()) / 2 + rockerX + col * rockerWidth / 3;
						int logoFrameY = (screenHeight - logoFrames[col].getHeight()) / 2;
						if (frameValue >= 0) {
							int rotateX = (rockerWidth / 3 - rotateFrames[col].getWidth()) / 2 + rockerX + col * rockerWidth / 3;
							int rotateY = (screenHeight - rotateFrames[col].getHeight()) / 2;
							painter.drawImage(rotateFrames[col], rotateX, rotateY, 96);
						} else if (frameValue == -2)
							painter.drawImage(logoFrames[col], logoX, logoFrameY + offset * 2, 96);
						else if (frameValue == -3)
							painter.drawImage(logoFrames[col], logoX, logoFrameY, 96);
						else if (frameValue == -4)
							painter.drawImage(logoFrames[col], logoX, logoFrameY - offset, 96);
					}

					break;
				// Final frame: all three logos rest centred in their slots.
				case 3:
					int totalWidth = rocker.getWidth();
					int startX = (screenWidth - totalWidth) / 2;
					for (int col = 0; col < 3; col++) {
						int finalX = (totalWidth / 3 - logoFrames[col].getWidth()) / 2 + startX + col * totalWidth / 3;
						int finalY = (screenHeight - logoFrames[col].getHeight()) / 2;
						painter.drawImage(logoFrames[col], finalX, finalY, 96);
					}

					break;
				}
				break;
			}
			frameCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries activities for the given action and category and returns true only if one of them
	 * belongs to this application's package; an empty result gives false.
	 */
	private boolean isGameCenterRegistered() {
		boolean retVal;
		PackageManager packageManager = activity.getPackageManager();
		Intent intent = new Intent("android.intent.action.CHINAMOBILE_OMS_GAME");
		intent.addCategory("android.intent.category.CHINAMOBILE_GAMES");
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		String packageName = activity.getApplication().getPackageName();
		retVal = false;
		for (ResolveInfo info : activities) {
			if (info.activityInfo.packageName.equals(packageName)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Each state or phase ends when frameCount reaches its limit: 20 frames for state 0, 8 for
	 * phase 0, 3 for phase 1, 15 (the frameTable rows) for phase 2 and 20 for phase 3.
	 */
	public final void update() {
		if (!running) {
			release();
			return;
		}
		long startTime = System.currentTimeMillis();
		switch (state) {
		case 0:
			if (frameCount >= 20) {
				if (waitForTouch) {
					state = 1;
				} else
					state = 2;
				frameCount = 0;
				touchResult = 0;
			}
			break;

		case 1:
			// The yes codes set the sound on and the no codes set it off, and either moves to the
			// animation; with no match the prompt stays.
			if (waitForTouch) {
				boolean touchReceived = false;
				if (touchResult == -21 || touchResult == 21 || touchResult == -6) {
					soundEnabled = true;
					touchReceived = true;
				} else if (touchResult == -22 || touchResult == 22 || touchResult == -7) {
					soundEnabled = false;
					touchReceived = true;
				}
				if (touchReceived) {
					state = 2;
				}
			} else {
				state = 2;
			}
			// Reset on every tick here, so the animation starts from frame 0 and no stale touch
			// carries over.
			frameCount = 0;
			touchResult = 0;
			break;
		case 2:
			// The player is created once, on the first animation tick with sound on; any failure
			// is swallowed and the animation runs silent.
			if (player == null && soundEnabled) {
				try {
					player = MediaPlayer.create(activity, resources.getIdentifier("opening_sound", "raw", activity.getPackageName()));
					player.start();
				} catch (Exception ignored) {
				}
			}

			switch (phase) {
			case 0:
				if (frameCount >= 8) {
					frameCount = 0;
					phase = 1;
				}
				break;
			case 1:
				if (frameCount >= 3) {
					frameCount = 0;
					phase = 2;
				}
				break;
			case 2:
				if (frameCount >= frameTable.length) {
					frameCount = 0;
					phase = 3;
				}
				break;
			case 3:
				if (frameCount >= 20) {
					frameCount = 0;
					state = 3;
				}
				break;
			}
			break;
		// needsRedraw is cleared before the callback, so no further tick is scheduled after
		// release.
		case 3:
			running = false;
			needsRedraw = false;
			if (listener != null) {
				listener.onResult(soundEnabled);
			}
			release();
		}

		// The tick rate is held near 85 ms: if update took 5 ms, the next tick comes in 80 ms, and
		// if it took 85 ms or more, in 10 ms.
		if (needsRedraw) {
			postInvalidate();
			long endTime = System.currentTimeMillis();
			if (endTime - startTime < 85L) {
				handler.scheduleNext(85L - (endTime - startTime));
			} else {
				handler.scheduleNext(10L);
			}
		}
	}

	/**
	 * For example, 160 dpi gives a scale of 0.667, while 320 dpi gives 1.333, which is clamped to
	 * 1 and also takes 50 off the height.
	 */
	public final void updateDisplayMetrics(boolean popupWindow) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		scale = metrics.densityDpi / 240.0F;
		if (scale > 1) {
			screenHeight -= 50;
			scale = 1;
		}

		if (popupWindow) {
			// Only an exact 240 dpi inside a popup window shrinks further, from 1 to 0.7.
			if (240 == metrics.densityDpi)
				scale *= 0.7D;
		}

	}

	/**
	 * Every field is null-checked, so this can run more than once, including the second call that
	 * update makes when running is false.
	 */
	public final void release() {
		try {
			needsRedraw = false;
			for (int i = 0; i < 3; i++) {
				if ((logoFrames != null) && (logoFrames[i] != null)) {
					logoFrames[i].recycle();
					logoFrames[i] = null;
				}
				if ((rotateFrames != null) && (rotateFrames[i] != null)) {
					rotateFrames[i].recycle();
					rotateFrames[i] = null;
				}
			}
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				frameBitmap.recycle();
			}
			if (star != null) {
				star.recycle();
			}
			if (soundAsk != null) {
				soundAsk.recycle();
			}
			if (carrierTitle != null) {
				carrierTitle.recycle();
			}
			if (gameTitle != null) {
				gameTitle.recycle();
			}
			if (rocker != null) {
				rocker.recycle();
			}
			if (logo != null) {
				logo.recycle();
			}
			if (yesButton != null) {
				yesButton.recycle();
			}
			if (noButton != null) {
				noButton.recycle();
			}
			if (yesButtonHighlight != null) {
				yesButtonHighlight.recycle();
			}
			if (noButtonHighlight != null) {
				noButtonHighlight.recycle();
			}

			logoFrames = null;
			rotateFrames = null;
			star = null;
			soundAsk = null;
			yesButton = null;
			noButton = null;
			yesButtonHighlight = null;
			noButtonHighlight = null;
			logo = null;
			carrierTitle = null;
			gameTitle = null;
			rocker = null;
			frameBitmap = null;
			painter = null;
			// The player is stopped before it is released, and only when it is playing.
			if (player != null) {
				try {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				} catch (Exception e) {
					System.gc();
				}
			}
			System.gc();
			// Removing queued ticks and dropping the handler ends the frame loop.
			if (handler != null) {
				handler.removeMessages(0);
				handler = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
