/*
 * Android entry point that hands the single ClubPoolGame to the libGDX backend, shows a loading
 * dialog on resume after a pause, and clears the game's running flag on destroy.
 */
package cn.zaldelor.game.clubpool;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class ClubPoolActivity extends AndroidApplication {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClubPoolGame.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The game's pause() sets this flag, so the dialog appears only when returning from the
        // background; the game's next render() closes it.
        if (ClubPoolGame.getInstance().isRunning()) {
            ClubPoolGame.getInstance().showLoading(ClubPoolActivity.this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClubPoolGame game = ClubPoolGame.getInstance();
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        initialize(game, cfg);
    }
}
