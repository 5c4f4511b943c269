package cn.zaldelor.game.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.game.actor.Aimer;
import cn.zaldelor.game.actor.CueArm;
import cn.zaldelor.game.actor.GameObject;
import cn.zaldelor.game.actor.MovingBall;
import cn.zaldelor.game.actor.PhysicsBody;
import cn.zaldelor.game.actor.PooledEntity;
import cn.zaldelor.script.core.ConfigManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A level on the table, and the rules of the chip duel on a running table. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    /** Level 28 through the start: the tutorial, the story dialog, an exchange, a shot by taps. */
    @Test
    public void tutorialStoryExchangeAndShot() throws Exception {
        // Level 28 starts the player on 660 chips, the base for the exchange check below.
        Play play = new Play().toMap();
        PoolScreen table = play.enter(28);
        play.host.frames(0.3f);
        assertTrue(play.host.show(), play.top(TeachScreen.class));
        play.host.tap(400, 240, 0.8f);
        assertTrue(play.host.show(), play.top(DialogScreen.class));
        // a story may leave out its heads (the Animation key)
        ConfigManager lua = play.game.getInterpreter();
        lua.call(lua.call(lua.getEnvironment().get("load"), "game.dialog{font = 'F_Text.fnt', dialog = {{name = 'Coach', "
                + "content = 'Again.', Head_id = 0, Head_align = 4}}}", null, null), null, null, null);
        assertTrue(play.host.show(), play.top(DialogScreen.class));
        // At most ten taps, so a dialog that never closes fails the next assertion instead of
        // looping.
        for (int i = 0; i < 10 && play.top(DialogScreen.class); i++) {
            play.host.tap(400, 240, 0.2f);
        }
        assertTrue(play.host.show(), play.top(PoolScreen.class));

        // the table's exchange: 1 gem for 10000 chips
        play.host.tap(100, 35, 0.8f);
        play.ok();
        // The exchange adds 10000 to the 660 the level starts with, giving 10660, and takes one of
        // the 5 gems.
        assertEquals(660 + 10000, table.getLeftLimit().x, 0);
        assertEquals(5 - 1, play.wallet().y, 0);

        // aim at the rack by a drag across 0 degrees, then a second tap strikes into the balls
        Vector2 cue = table.getCueBall().getBody().getPosition().cpy();
        play.host.drag(0, 285, 0, 274, 0.3f);
        assertFalse(table.getAimPath().isEmpty());
        // A cosine above 0.99 keeps the arm within about 8 degrees of angle 0.
        assertTrue(Math.cos(table.getCueArm().getBody().getAngle()) > 0.99);
        play.host.tap(560, 280, 1.5f);
        assertNotEquals(cue, table.getCueBall().getBody().getPosition());
        // This passes if counter 3 has risen or fewer than three balls are left on the table.
        assertTrue(table.getCounters()[3] > 0 || play.balls().size() < 3);
    }

    /** A potted ball pays the shooter, who goes on; a miss passes the turn and the AI shoots. */
    @Test
    public void pocketsTurnsAndTheAi() throws Exception {
        Play play = new Play().toMap();
        PoolScreen table = play.enter(0);
        GameObject ball = play.balls().get(0);
        Play.roll(ball, 0.45f, 0.45f, -1, -1);
        play.playerShot(1);
        // Both sides start level 0 on 100 chips, so this waits until the popup has changed the
        // player's count.
        waitForChips(play, 100);
        assertFalse(table.getBalls().contains(ball));
        // The pot pays the shooter 50 (100 to 150) while the rival stays on 100.
        assertEquals(150, table.getLeftLimit().x, 0);
        assertEquals(100, play.opponent(), 0);
        assertTrue(table.isPlayerTurn());
        assertFalse(((CueArm) table.getCueArm()).isActive());

        Vector2 cue = table.getCueBall().getBody().getPosition().cpy();
        play.playerShot(1);
        play.host.frames(0.2f);
        // After the miss, counter 4 reads -1 and the AI's arm has taken over.
        assertEquals(-1, table.getCounters()[4]);
        assertTrue(((CueArm) table.getCueArm()).isActive());
        // This gives the AI up to 5 s to strike.
        for (int i = 0; i < 50 && cue.equals(table.getCueBall().getBody().getPosition()); i++) {
            play.host.frames(0.1f);
        }
        assertNotEquals(cue, table.getCueBall().getBody().getPosition());

        // the AI's aim errs by every AIOFFSET group, the last one included
        table.setLevel(0, 0);
        table.getAimOffsets().clear();
        table.getAimOffsets().add(new Vector2(0, 0));
        // There are two offset groups and the second is (1, 100); five aims must give at least two
        // angles, which fails if the last group is never drawn.
        table.getAimOffsets().add(new Vector2(1, 100));
        Set<Float> angles = new HashSet<Float>();
        for (int i = 0; i < 5; i++) {
            new Aimer().aim();
            angles.add(table.getCueArm().getBody().getAngle());
        }
        assertTrue(angles.toString(), angles.size() > 1);
    }

    /**
     * Fouls: no contact pays half the cue ball's score to the rival, a scratch costs its score and
     * the cue ball comes back; and a breakable obstacle breaks.
     */
    @Test
    public void foulsScratchAndObstacles() throws Exception {
        Play play = new Play().toMap();
        PoolScreen table = play.enter(0);
        play.playerShot(0);
        waitForChips(play, 100);
        // The no-contact shot moves the player from 100 to 75 and the rival from 100 to 175.
        assertEquals(75, table.getLeftLimit().x, 0);
        assertEquals(175, play.opponent(), 0);

        // After restart the player again has 100 chips, the value waitForChips watches.
        restart(play, 0);
        MovingBall cue = (MovingBall) table.getCueBall();
        Play.roll(cue, 0.6f, 0.6f, -1.5f, -1.5f);
        // Ball 0 keeps rolling, so the scratch happens while the table is still unsettled.
        Play.roll(play.balls().get(0), 4, 2, 0, 1.5f);
        play.playerShot(1);
        play.host.frames(0.4f);
        assertTrue(cue.isCaptured());
        assertFalse("settled while a ball rolls", table.isSettled());
        for (int i = 0; i < 30 && cue.isCaptured(); i++) {
            play.host.frames(0.1f);
        }
        Vector2 at = cue.getBody().getPosition();
        // The returned cue ball lies in x 1..7, y 1..3, not at the pocket it fell into.
        assertTrue(at.toString(), at.x >= 1 && at.x <= 7 && at.y >= 1 && at.y <= 3);
        waitForChips(play, 100);
        // The scratch takes 50 of the 100 chips restart set.
        assertEquals(50, table.getLeftLimit().x, 0);
        assertEquals(150, play.opponent(), 0);

        // on level 2 only its own six pockets count, and its block breaks under the cue ball's hits
        restart(play, 2);
        assertEquals(6, table.getPockets().size());
        GameObject block = null;
        for (Object o : table.getBalls()) {
            // The last PhysicsBody among the balls is the block.
            block = o instanceof PhysicsBody ? (GameObject) o : block;
        }
        Body cueBody = table.getCueBall().getBody();
        for (int i = 0; i < 50 && table.getBalls().contains(block); i++) {
            // The ball is aimed again only once it has slowed below 2, so each hit lands at speed
            // 20.
            if (cueBody.getLinearVelocity().len() < 2) {
                // (again) straight at the block, as a hard shot would
                cueBody.setLinearVelocity(block.getBody().getPosition().cpy().sub(cueBody.getPosition()).nor().scl(20));
                play.playerShot(1);
            }
            play.host.frames(0.1f);
        }
        assertFalse(table.getBalls().contains(block));

        // with every break effect busy a block still breaks
        restart(play, 2);
        for (Object o : table.getBalls()) {
            block = o instanceof PhysicsBody ? (GameObject) o : block;
        }
        // This empties the effect pool, so no break effect is free when the block is hit.
        while (PooledEntity.acquire() != null) {
        }
        block.onCollide(table.getCueBall(), 1000);
        assertFalse(table.getBalls().contains(block));
    }

    /** A drag pans the camera up to the map's edge; a pinch zooms out up to map width / screen width, never below 1. */
    @Test
    public void panAndZoom() throws Exception {
        Play play = new Play().toMap();
        PoolScreen table = play.enter(0);
        assertEquals(400, table.camera.position.x, 0);
        play.host.drag(700, 300, 100, 300, 0.2f);
        // The map is 1200 wide and the screen 800, so the drag clamps the centre at 1200 - 400 =
        // 800.
        assertEquals(1200 - 400, table.camera.position.x, 0);
        play.host.pinch(400, 300, 400, 100, 0.2f);
        // Zoom 1.5 is 1200 / 800; the view is then the whole map, so the centre clamps to 600.
        assertEquals(1.5f, table.camera.zoom, 0);
        assertEquals(1200 - 600, table.camera.position.x, 0);
        play.host.pinch(400, 300, 100, 400, 0.2f);
        // Pinching in stops at zoom 1.
        assertEquals(1, table.camera.zoom, 0);
    }

    /** Level id on the table again, as retry does, with its chips. */
    private static void restart(Play play, int id) {
        play.game.loadLevel(id);
        play.game.resetScene();
        // Level 0 gets (100, 150) and level 2 gets (140, 230).
        play.table().setLimits(new Vector2(100 + 20 * id, 150 + 40 * id));
    }

    /** Runs frames until the player's chips are no longer chips (a popup has landed), up to 5 s. */
    static void waitForChips(Play play, float chips) throws Exception {
        // This is an exact float compare; it ends when the chips change, or after 50 frames of 0.1
        // s.
        for (int i = 0; i < 50 && play.table().getLeftLimit().x == chips; i++) {
            play.host.frames(0.1f);
        }
    }
}
