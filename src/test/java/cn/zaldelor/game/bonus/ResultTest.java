package cn.zaldelor.game.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zaldelor.game.actor.GameObject;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The end of the chip duel and the result: rating, rewards, best result, retry and map. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    @Test
    public void ratingRewardsRetryAndMap() throws Exception {
        Play play = new Play().toMap();
        PoolScreen table = play.enter(0);
        assertEquals(1900, play.wallet().x, 0);
        // Counted here so the retry check can show that the closed result released its batch.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();

        // the player pots all balls in one shot: the clear bonus (50) goes to the player
        play.playerShot(1);
        // Counter 1 equal to counter 0 means every ball has been potted.
        table.getCounters()[1] = table.getCounters()[0];
        table.getPendingHits().add(0);
        table.scoreFor(50);
        TableTest.waitForChips(play, 100);
        assertEquals(150, table.getLeftLimit().x, 0);
        assertEquals(150, play.opponent(), 0);

        // the rival's last chips go with no object ball left: 200 of level 0's 250 is rating 2
        // (above 175, not above 225), shown once
        for (GameObject ball : play.balls()) {
            table.removeBody(ball.getBody());
        }
        table.setLimits(new Vector2(190, 10));
        table.moveLimit(20, true);
        play.host.frames(0.3f);
        assertTrue(play.host.show(), play.host.show().startsWith("screens: PoolScreen[ResultScreen] "));
        // Rating 2 pays 200 coins and 2 gems.
        assertEquals(1900 + 200, play.wallet().x, 0);
        assertEquals(5 + 2, play.wallet().y, 0);
        // The cell keeps the best result as its type and the rating as its variant.
        assertEquals(200, play.game.getGameData().getCellType(0, 0));
        assertEquals(2, play.game.getGameData().getCellVariant(0, 0));

        // retry: the fee again and the level afresh
        play.host.tap(545, 360, 1.3f);
        assertTrue(play.host.show(), play.top(PoolScreen.class));
        // The 100 fee is taken again: 2100 becomes 2000.
        assertEquals(2000, play.wallet().x, 0);
        // Chips are back to 100, and all 3 object balls are back on the table.
        assertEquals(100, table.getLeftLimit().x, 0);
        assertEquals(3, play.balls().size());
        assertEquals("the closed result gave its batch back", shaders, ShaderProgram.getNumManagedShaderPrograms());

        // a lost duel pays no coins and no gems and keeps the best result; the map button leads to
        // the map
        table.getPendingHits().add(0);
        table.moveLimit(100, false);
        play.host.frames(0.3f);
        assertTrue(play.host.show(), play.top(ResultScreen.class));
        assertEquals(2000, play.wallet().x, 0);
        assertEquals(7, play.wallet().y, 0);
        // A lost duel keeps the earlier best result of 200.
        assertEquals(200, play.game.getGameData().getCellType(0, 0));
        // The map button.
        play.host.tap(255, 360, 1.3f);
        assertTrue(play.host.show(), play.top(WorldMapScreen.class));
    }
}
