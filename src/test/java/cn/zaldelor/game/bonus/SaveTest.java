package cn.zaldelor.game.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Progress is saved (a level's start calls game.save) and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    @Test
    public void progressIsReadBackAtStart() throws Exception {
        // unlock level 1, win it (best result 310) and retry: the retried level's start saves
        Play play = new Play().toMap();
        // The first tap and OK open level 1. Then enter taps it again and pays the fee.
        play.tapLevel(1);
        play.ok();
        PoolScreen table = play.enter(1);
        table.setLimits(new Vector2(300, 10));
        table.getPendingHits().add(0);
        table.moveLimit(20, true);
        play.host.frames(0.3f);
        play.host.tap(545, 360, 1.3f);
        assertTrue(play.host.show(), play.top(PoolScreen.class));
        // Copied, so later changes to the game's vector cannot change the expected value.
        Vector2 wallet = play.wallet().cpy();

        // a new start reads wallet, results and open levels; the map then enters level 1 at once
        Play again = new Play();
        assertEquals(wallet, again.wallet());
        assertEquals(310, again.game.getGameData().getCellType(0, 1));
        assertTrue(((ShotInfo) again.game.getGameData().getShots().get(1)).isUnlocked());
        again.toMap();
        // enter asserts that the table appears, so level 1 opens without being unlocked again.
        again.enter(1);
    }
}
