package cn.zaldelor.game.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world map through the start: back to the menu, unlock and entry prices, an exchange. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest {
    @Test
    public void unlockExchangeAndEnter() throws Exception {
        Play play = new Play().toMap();
        // The shader count is taken before the menu round trip, so the map and menu batches must
        // be given back exactly.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        play.host.tap(770, 30, 0.5f);
        assertTrue("menu button", play.top(GameMenuScreen.class));
        play.toMap();
        assertEquals("the closed map and menu gave their batches back", shaders, ShaderProgram.getNumManagedShaderPrograms());
        assertEquals(2000, play.wallet().x, 0);
        assertEquals(5, play.wallet().y, 0);

        // level 1 is locked: unlocking costs its 300 coins and 0 gems
        assertFalse(level(play, 1).isUnlocked());
        play.tapLevel(1);
        play.ok();
        assertTrue(level(play, 1).isUnlocked());
        // Unlocking costs 300 coins: 2000 - 300 = 1700.
        assertEquals(1700, play.wallet().x, 0);
        assertEquals(5, play.wallet().y, 0);

        // level 27 costs 8100 coins and 3 gems: refused, nothing spent; the offer to buy declined
        play.tapLevel(27);
        play.ok();
        // The refusal opens the buy offer, and cancel declines it, so the coins stay at 1700.
        assertTrue(play.top(AimScreen.class));
        play.cancel();
        assertFalse(level(play, 27).isUnlocked());
        assertEquals(1700, play.wallet().x, 0);

        // the exchange: 1 gem for 10000 coins
        play.host.tap(770, 210, 0.8f);
        play.ok();
        // The exchange gives 1700 + 10000 = 11700 coins and 5 - 1 = 4 gems.
        assertEquals(11700, play.wallet().x, 0);
        assertEquals(4, play.wallet().y, 0);

        // level 7 costs 2100 coins and 1 gem; entering it takes its fee of 240 chips, and the table
        // starts with those against the rival's 430
        play.tapLevel(7);
        play.ok();
        assertTrue(level(play, 7).isUnlocked());
        // Unlocking costs 2100 coins and 1 gem: 11700 - 2100 = 9600 coins and 4 - 1 = 3 gems.
        assertEquals(9600, play.wallet().x, 0);
        assertEquals(3, play.wallet().y, 0);
        PoolScreen table = play.enter(7);
        // Entry takes the fee from the wallet: 9600 - 240 = 9360.
        assertEquals(9600 - 240, play.wallet().x, 0);
        assertEquals(240, table.getLeftLimit().x, 0);
        assertEquals(430, play.opponent(), 0);
        assertEquals(4, play.balls().size());
    }

    private static ShotInfo level(Play play, int id) {
        return (ShotInfo) play.game.getGameData().getShots().get(id);
    }
}
