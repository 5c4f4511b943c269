// The player's part for the tests of the map, the table and the result: from the start to the
// world map and onto a level by taps, and a hand on the table's private state where a rule test
// needs to place things.
package cn.zaldelor.game.bonus;

import static org.junit.Assert.assertTrue;

import cn.zaldelor.game.actor.GameObject;
import cn.zaldelor.game.actor.MovingBall;
import cn.zaldelor.game.clubpool.ClubPoolGame;

import com.badlogic.gdx.math.Vector2;

import host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class Play {
    /**
     * Positions of the message box's OK and Cancel buttons.
     */
    static final float OK_X = 217, CANCEL_X = 583, BOX_Y = 305;

    final Host host;
    final ClubPoolGame game;

    /** Starts the game and taps through the title to the main menu. */
    Play() throws Exception {
        host = new Host(1.5f);
        // Taps at most 30 times. If the menu is not in front by then, the assert below fails with
        // the screen tree.
        for (int i = 0; i < 30 && !top(GameMenuScreen.class); i++) {
            host.tap(400, 240, 0.3f);
        }
        game = host.game();
        assertTrue(host.show(), top(GameMenuScreen.class));
    }

    /** "Start" on the main menu. */
    Play toMap() throws Exception {
        host.tap(400, 140, 0.5f);
        assertTrue(host.show(), top(WorldMapScreen.class));
        return this;
    }

    /** Taps level id on the map (GAMEMAP places 8 a row, 90 apart). */
    void tapLevel(int id) throws Exception {
        // For example, id 9 gives x 80 + 1 × 90 = 170 and y 100 + 1 × 90 = 190.
        host.tap(80 + id % 8 * 90, 100 + id / 8 * 90, 0.8f);
    }

    /** Taps OK on the message box in front. */
    void ok() throws Exception {
        host.tap(OK_X, BOX_Y, 0.9f);
    }

    void cancel() throws Exception {
        host.tap(CANCEL_X, BOX_Y, 0.9f);
    }

    /** From the map: tap an open level and accept its fee. */
    PoolScreen enter(int id) throws Exception {
        tapLevel(id);
        ok();
        assertTrue(host.show(), game.hasChild(table()));
        return table();
    }

    PoolScreen table() {
        return game.getScene();
    }

    Vector2 wallet() {
        // x is the coins and y the gems.
        return game.getGameData().getStartPosition();
    }

    /** Whether the screen in front (the last node of the tree) is of this type. */
    boolean top(Class<?> type) {
        return type.isInstance(host.top());
    }

    float opponent() throws Exception {
        // The opponent's chips are the x of the table's right limit.
        return Host.rightLimit(table()).x;
    }

    /** The object balls (not the cue ball) on the table. */
    List<GameObject> balls() {
        List<GameObject> balls = new ArrayList<GameObject>();
        for (Object o : table().getBalls()) {
            if (o instanceof MovingBall && o != table().getCueBall()) {
                balls.add((GameObject) o);
            }
        }
        return balls;
    }

    /** Sets a ball rolling, as a hit would (the hit tells the ball it no longer rests). */
    static void roll(GameObject ball, float x, float y, float vx, float vy) {
        ball.getBody().setTransform(x, y, 0);
        ball.getBody().setLinearVelocity(vx, vy);
        // onCollide(null, 0) marks the ball as no longer resting, as a hit would.
        ball.onCollide(null, 0);
    }

    /** The player has just shot (the cue has struck; contacts so far: touched). */
    void playerShot(int touched) throws Exception {
        set(table(), "playerTurn", false);
        // Counter 3 holds the contacts of the shot so far.
        table().getCounters()[3] = touched;
        // Unsettles the table so that it waits for the shot to end.
        table().unsettle();
    }

    static void set(Object o, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(o, value);
    }
}
