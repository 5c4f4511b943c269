/*
 * Singleton libGDX screen that drives the pool game through compiled scripts. create registers the
 * Java callbacks under their script names, then runs the global, UI and map chunks, so script code
 * can reach the scene that loadSaveData builds; loadLevel runs level scripts later. State is
 * persisted as the LevelState followed by one boolean, and readState and writeState must keep that
 * order. pause sets the running flag and stop clears it; with showLoading and render, this shows a
 * loading dialog after the app resumes.
 */
package cn.zaldelor.game.clubpool;

import android.app.ProgressDialog;
import android.content.Context;

import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.script.core.CompiledChunk;
import cn.zaldelor.script.core.ConfigManager;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.game.actor.LevelState;
import cn.zaldelor.game.actor.PooledEntity;
import cn.zaldelor.game.actor.ScorePopups;
import cn.zaldelor.game.bonus.GameMenuScreen;
import cn.zaldelor.game.bonus.Message;
import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.bonus.SplashScreen;
import cn.zaldelor.game.channel.PayChannel;
import cn.zaldelor.game.text.NumberRenderer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ClubPoolGame extends BaseScreen {
	private static final ClubPoolGame instance = new ClubPoolGame();

	public static boolean checkChannel(int buyType, int price, int count) {
		return PayChannel.getInstance().canPay(buyType, price, count);
	}

	public static void resetChannel() {
		PayChannel.getInstance().confirmExit();
	}

	public static ClubPoolGame getInstance() {
		return instance;
	}

	private ProgressDialog loadingDialog;
	private LevelState gameData;
	private boolean paused;
	/**
	 * Set by pause and cleared by stop; the activity reads it on resume to decide whether to show
	 * the loading dialog.
	 */
	private boolean running = false;
	private boolean ended;
	private int level;
	private int stage;
	/**
	 * Stays -1 until setSelectedIndex runs; activateSelected uses it as an index into the shots
	 * list.
	 */
	private int selectedIndex = -1;
	protected PoolScreen scene;
	private boolean saved;

	@Override
	public final void create() {
		super.create();
		// Registration comes before any chunk runs, so names like createBody already exist when
		// script code calls them.
		this.registerFunction("channel", new ChannelCallback(this));
		this.registerFunction("background", new BackgroundCallback(this));
		this.registerFunction("desktop", new DesktopCallback(this));
		this.registerFunction("map", new MapCallback(this));
		this.registerFunction("addComponent", new ComponentCallback(this));
		this.registerFunction("dialog", new DialogCallback(this));
		this.registerFunction("createBody", new BodyCallback(this));
		this.registerFunction("viewPoint", new ViewPointCallback(this));
		this.registerFunction("levelScore", new LevelScoreCallback(this));
		this.registerFunction("setHole", new HoleCallback(this));
		this.registerFunction("setAI", new AiCallback(this));
		this.registerFunction("addLittleAnimations",
				new LittleAnimationCallback(this));
		// All three chunks run in the same environment, global first, so later chunks can use what
		// earlier ones define.
		CompiledChunk globalChunk = ConfigManager.loadChunk("global.luac",
				getInterpreter().getEnvironment());
		getInterpreter().call(globalChunk, null, null, null);
		CompiledChunk uiChunk = ConfigManager.loadChunk("GameUI.luac",
				getInterpreter().getEnvironment());
		getInterpreter().call(uiChunk, null, null, null);
		CompiledChunk mapChunk = ConfigManager.loadChunk("GameMap.luac", getInterpreter()
				.getEnvironment());
		getInterpreter().call(mapChunk, null, null, null);

		PayChannel.getInstance().startGame();
	}

	/**
	 * Needs an Android Context, so it is shown from the activity; the next render() closes it.
	 */
	public final void showLoading(Context context) {
		this.loadingDialog = new ProgressDialog(context);
		this.loadingDialog.setMessage(BaseScreen.getString(5));
		this.loadingDialog.setCancelable(false);
		this.loadingDialog.show();
	}

	@Override
	public final void readState(DataInputStream is) {
		try {
			// Reads in the order writeState writes, the LevelState data and then the saved flag;
			// an exception is only printed, leaving fields as far as they were read.
			this.gameData.load(is);
			this.saved = is.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void writeState(DataOutputStream os) {
		try {
			this.gameData.save(os);
			os.writeBoolean(this.saved);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final void loadLevel(int level) {
		this.level = level;
		// With stage 0 and level 3, the name is level0_3.luac.
		String file = new StringBuffer().append("level").append(this.stage)
				.append("_").append(level).append(".luac").toString();
		ConfigManager interpreter = getInterpreter();
		CompiledChunk chunk = ConfigManager.loadChunk(file, interpreter.getEnvironment());
		interpreter.call(chunk, null, null, null);
	}

	public final void setEnded(boolean ended) {
		this.ended = ended;
	}

	@Override
	public final void render() {
		super.render();
		// Cancels the dialog on the first frame after showLoading and nulls it, so it is cancelled
		// only once.
		if (this.loadingDialog != null) {
			this.loadingDialog.cancel();
			this.loadingDialog = null;
		}
	}

	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public final void pause() {
		super.pause();
		this.running = true;
	}

	@Override
	public final void dispose() {
		this.clearChildren();
		ScorePopups.getInstance().clear();
		NumberRenderer.release();
		PooledEntity.disposeAll();
		super.dispose();
	}

	public final void loadSaveData() {
		// A fresh LevelState is made before reading, so a missing or unreadable save leaves its
		// defaults.
		this.gameData = new LevelState();
		DataInputStream is = null;
		// The save is read from local storage under data_ plus the class name, e.g.
		// data_cn.zaldelor.game.clubpool.ClubPoolGame.
		try {
			is = new DataInputStream(com.badlogic.gdx.Gdx.files.local(
					new StringBuffer().append("data_").append(this.getClass().getName()).toString()).read());
			readState(is);
		} catch (Throwable t) {
			// missing or unreadable save data is ignored
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The scene exists only from here on; until then the callbacks that check it skip their
		// work.
		this.scene = new PoolScreen();
	}

	public final boolean isRunning() {
		return running;
	}

	public final void stop() {
		running = false;
	}

	public final int getStage() {
		return stage;
	}

	public final int getLevel() {
		return level;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isEnded() {
		return ended;
	}

	public final void resetScene() {
		// Clearing first leaves the reset scene as the only child.
		clearChildren();
		scene.resetLevel();
		this.addChild(scene);
	}

	public final LevelState getGameData() {
		return gameData;
	}

	public final PoolScreen getScene() {
		return scene;
	}

	public final void activateSelected() {
		// Requires setSelectedIndex to have set an index within the shots list.
		gameData.getShots().get(selectedIndex).setUnlocked(true);
	}

	public final void showTitle() {
		SplashScreen screen = new SplashScreen();
		// Calls the script function gameTitle with the splash screen as its first argument and
		// loads the returned config node into that screen.
		CompiledChunk titleChunk = (CompiledChunk) getInterpreter().getEnvironment()
				.get("gameTitle");
		screen.loadConfig((ConfigNode) getInterpreter().call(titleChunk, screen, null,
				null));
		this.addChild(screen);
	}

	/**
	 * Type 0 opens the main menu (the splash sends it when it closes).
	 */
	public final void dispatch(Message message) {
		// Other message types are ignored.
		if (message.getType() == 0) {
			GameMenuScreen menu = new GameMenuScreen();
			menu.load(0);
			this.addChild(menu);
		}
	}
}
