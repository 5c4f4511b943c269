/*
 * Holds one level's save state: a sparse grid of packed cell values keyed by row then column, a
 * start-position vector, the list of map shots and a few flags. It writes all of these as one
 * binary record and reads them back. load expects exactly the field order that save writes, so a
 * change to one must be mirrored in the other. The grid grows only through extendGrid, one cell at
 * a time, up to 3 rows of 12 columns. getStartPosition hands out the live vector, which callers
 * such as TimedBonus change in place.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.game.bonus.ShotInfo;
import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.math.Vector2;

import lib.collection.JEList;
import lib.collection.JEMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LevelState {
	private float		elapsed;
	/**
	 * The outer key is the row and the inner key is the column; a missing row or column reads as
	 * -1 through the cell getters.
	 */
	private JEMap<Integer, JEMap<Integer, Integer>>	grid;
	private Vector2		startPosition;
	private JEList<ShotInfo>	shots;
	private boolean		completed;
	private boolean		ready;
	private boolean		showHints	= true;

	/**
	 * Starts with row 0 holding only column 0, set to 0, so extendGrid has a first cell to grow
	 * from.
	 */
	public LevelState() {
		grid = new JEMap<>();
		for (int i = 0; i <= 0; i++) {
			JEMap<Integer, Integer> cells = new JEMap<>();
			for (int j = 0; j <= 0; j++) {
				cells.put(Integer.valueOf(j), Integer.valueOf(0));
			}
			grid.put(Integer.valueOf(i), cells);
		}
		ready = true;
		startPosition = new Vector2();
	}

	public final void setElapsed(float f) {
		elapsed = f;
	}

	/**
	 * Adds the cell after (row, col) if it does not exist yet: the next column in the same row
	 * while it stays below 12, otherwise column 0 of the next row while that stays below 3. For
	 * example, (0, 5) adds (0, 6), (0, 11) adds (1, 0), and (2, 11) adds nothing. An existing cell
	 * keeps its value.
	 */
	public final void extendGrid(int row, int col) {
		if (col + 1 < 12) {
			JEMap<Integer, Integer> cells = grid.get(Integer.valueOf(row));
			if ((cells != null) && (cells.get(Integer.valueOf(col + 1)) == null)) {
				cells.put(Integer.valueOf(col + 1), Integer.valueOf(0));
			}
		}
		else if (row + 1 < 3) {
			JEMap<Integer, Integer> cells = grid.get(Integer.valueOf(row + 1));
			if (cells == null) {
				cells = new JEMap<>();
				cells.put(0, 0);
				grid.put(Integer.valueOf(row + 1), cells);
			}
			else if (cells.get(Integer.valueOf(0)) == null) {
				cells.put(Integer.valueOf(0), Integer.valueOf(0));
			}
		}
	}

	/**
	 * Only rows that already exist are changed and a missing row is skipped, but a new column in
	 * an existing row is created.
	 */
	public final void setCell(int row, int col, int value) {
		JEMap<Integer, Integer> cells = grid.get(Integer.valueOf(row));
		if (cells != null) {
			cells.put(Integer.valueOf(col), Integer.valueOf(value));
		}
	}

	public final void setShots(JEList<ShotInfo> shots) {
		this.shots = shots;
	}

	/**
	 * Keeps the given vector itself, so later load and loadStartPosition calls write into the
	 * caller's object.
	 */
	public final void setStartPosition(Vector2 pos) {
		startPosition = pos;
	}

	/**
	 * Reads the layout written by save and replaces the grid and the shot list. A shot's sprite is
	 * not stored: it is fetched from the asset manager by the shot's name, blocking until loaded.
	 * Any exception is printed and not rethrown, so a truncated stream leaves the fields read
	 * before it updated and the rest unchanged.
	 */
	public final void load(DataInputStream input) {
		try {
			ready = input.readBoolean();
			showHints = input.readBoolean();
			completed = input.readBoolean();
			elapsed = input.readFloat();
			startPosition.set(input.readFloat(), input.readFloat());
			int rowCount = input.readInt();
			grid.clear();
			for (int i = 0; i < rowCount; i++) {
				JEMap<Integer, Integer> cells = new JEMap<>();
				int cellCount = input.readInt();
				for (int j = 0; j < cellCount; j++) {
					int key = input.readInt();
					int value = input.readInt();
					cells.put(Integer.valueOf(key), Integer.valueOf(value));
				}
				// A row key follows its cells in the stream, so the cells are gathered into a
				// fresh map first and filed under the key afterwards.
				int rowKey = input.readInt();
				grid.put(Integer.valueOf(rowKey), cells);
			}
			int shotCount = input.readInt();
			shots = new JEList<>();
			for (int i = 0; i < shotCount; i++) {
				ShotInfo info = new ShotInfo();
				int id = input.readInt();
				info.setId(id);
				int openFrame = input.readInt();
				info.setOpenFrame(openFrame);
				int closedFrame = input.readInt();
				info.setClosedFrame(closedFrame);
				String name = input.readUTF();
				info.setName(name);
				AnimationData
						sprite = BaseScreen.getAssetManager().getBlocking(name, AnimationData.class);
				info.setSprite(sprite);
				boolean active = input.readBoolean();
				info.setActive(active);
				boolean unlocked = input.readBoolean();
				info.setUnlocked(unlocked);
				Vector2 pos = new Vector2(input.readFloat(), input.readFloat());
				info.setPosition(pos);
				Vector2 unlockPrice = new Vector2(input.readFloat(), input.readFloat());
				info.setUnlockPrice(unlockPrice);
				Vector2 chips = new Vector2(input.readFloat(), input.readFloat());
				info.setChips(chips);
				shots.add(info);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A grid row is written as cell count, then key/value pairs, then the row key. A shot is
	 * written as id, openFrame, closedFrame, name, active, unlocked, then position, unlockPrice
	 * and chips as x/y pairs. Needs shots and every shot's name and vectors to be non-null.
	 */
	public final void save(DataOutputStream output) {
		try {
			output.writeBoolean(ready);
			output.writeBoolean(showHints);
			output.writeBoolean(completed);
			output.writeFloat(elapsed);
			output.writeFloat(startPosition.x);
			output.writeFloat(startPosition.y);
			output.writeInt(grid.size());
			// Rows and cells are written in the map's key order; load files them by key, so that
			// order carries no meaning.
			for (Integer rowKey : grid.keySet()) {
				JEMap<Integer, Integer> cells = grid.get(rowKey);
				output.writeInt(cells.size());
				for (Integer cellKey : cells.keySet()) {
					output.writeInt(cellKey.intValue());
					output.writeInt(cells.get(cellKey).intValue());
				}
				output.writeInt(rowKey.intValue());
			}
			output.writeInt(shots.size());
			for (ShotInfo shot : shots) {
				output.writeInt(shot.getId());
				output.writeInt(shot.getOpenFrame());
				output.writeInt(shot.getClosedFrame());
				output.writeUTF(shot.getName());
				output.writeBoolean(shot.isActive());
				output.writeBoolean(shot.isUnlocked());
				output.writeFloat(shot.getPosition().x);
				output.writeFloat(shot.getPosition().y);
				output.writeFloat(shot.getUnlockPrice().x);
				output.writeFloat(shot.getUnlockPrice().y);
				output.writeFloat(shot.getChips().x);
				output.writeFloat(shot.getChips().y);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isReady() {
		return ready;
	}

	// a cell value keeps the type above its low four bits and the variant in them
	public final int getCellType(int row, int col) {
		JEMap<Integer, Integer> cells = grid.get(Integer.valueOf(row));
		if (cells == null) {
			return -1;
		}
		Integer cell = cells.get(Integer.valueOf(col));
		if (cell == null) return -1;
		// The arithmetic shift keeps the bits above the low four; for example, a stored 53 (0x35)
		// gives type 3 and variant 5.
		return cell.intValue() >> 4;
	}

	public final boolean isShowHints() {
		return showHints;
	}

	/**
	 * Uses the same lookup as getCellType but returns the low four bits, so a value from 0 to 15,
	 * or -1 when the row or column is missing.
	 */
	public final int getCellVariant(int row, int col) {
		JEMap<Integer, Integer> cells = grid.get(Integer.valueOf(row));
		if (cells == null) {
			return -1;
		}
		Integer cell = cells.get(Integer.valueOf(col));
		if (cell == null) return -1;
		return cell.intValue() & 15;
	}

	public final void disableHints() {
		showHints = false;
	}

	public final float getElapsed() {
		return elapsed;
	}

	public final Vector2 getStartPosition() {
		return startPosition;
	}

	public final JEList<ShotInfo> getShots() {
		return shots;
	}

	/**
	 * Reads the interpreter's INITPLAYER entry and takes items 1 and 2 as x and y, writing them
	 * into the existing start vector; if the entry is absent, the vector keeps its value.
	 */
	public final void loadStartPosition() {
		ConfigNode init = (ConfigNode) ClubPoolGame.getInstance().getInterpreter().getEnvironment().get("INITPLAYER");
		if (init != null) {
			float x = ConfigValues.asNumber(init.get(1)).floatValue();
			float y = ConfigValues.asNumber(init.get(2)).floatValue();
			startPosition.set(x, y);
		}
	}

	public final void markCompleted() {
		completed = true;
	}
}
