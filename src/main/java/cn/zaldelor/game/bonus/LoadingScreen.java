/*
 * Runs a one-time asset load about half a second after the node starts updating. The constructor
 * calls the script function gameLoad to get a list of asset names. Once the delay passes, update
 * shows a progress dialog on Android through ShowLoadingDialog and queues each asset by file
 * extension. It then fills the effect pool, loads the save data, cancels the dialog and removes
 * itself.
 */
package cn.zaldelor.game.bonus;

import android.app.ProgressDialog;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Texture;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.LoadParams;
import cn.zaldelor.animation.SpriteAtlas;
import cn.zaldelor.animation.TileMap;
import cn.zaldelor.script.core.CompiledChunk;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.game.actor.PooledEntity;
import cn.zaldelor.game.actor.SpriteEffect;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

public final class LoadingScreen extends BaseNode implements Node {
  /**
   * Assigned on the Android UI thread by ShowLoadingDialog; stays null on other platforms.
   */
  ProgressDialog loadingDialog;
  private ConfigNode loadList;
  /**
   * Seconds waited so far; set to -1 after the load so that later updates return at once.
   */
  private float delay;

  public LoadingScreen() {
    this.delay = 0.0F;
    this.clearDirty();
    ClubPoolGame game = ClubPoolGame.getInstance();
    CompiledChunk chunk = (CompiledChunk) game.getInterpreter()
        .getEnvironment().get("gameLoad");
    this.loadList = ((ConfigNode) game.getInterpreter().call(
        chunk, this, null, null));
  }

  @Override
  public final void update(float delta) {
    super.update(delta);
    // a negative delay means loading has already been done
    if (this.delay < 0.0F)
      return;
    this.delay += delta;
    if (this.delay > 0.5F) {
      this.delay = -1.0F;

      if (Gdx.app.getType() == ApplicationType.Android) {
        AndroidApplication androidApp = (AndroidApplication) Gdx.app;
        ShowLoadingDialog showDialog = new ShowLoadingDialog(
            this);
        androidApp.runOnUiThread(showDialog);
      }

      GameAssetManager assets = BaseScreen.getAssetManager();
      if ((this.loadList != null)
          && (this.loadList.size() > 0)) {
        // Script lists are read from index 1 up to size inclusive.
        for (int i = 1; i <= this.loadList.size(); i++) {
          String assetName = ConfigValues.asString(this.loadList
              .get(i));
          // bxani is tested before xani because any name ending in bxani also ends in xani. Such
          // files are requested under their xani name with LoadParams.
          if (assetName.endsWith("bxani"))
            assets.load(assetName.replaceAll(".bxani", ".xani"),
                AnimationData.class,
                new LoadParams());
          else if (assetName.endsWith("xani"))
            assets.load(assetName, AnimationData.class);
          else if (assetName.endsWith("xmod"))
            assets.load(assetName, SpriteAtlas.class);
          else if (assetName.endsWith("xmap"))
            assets.load(assetName, TileMap.class);
          else if (assetName.endsWith("png"))
            assets.load("data/" + assetName, Texture.class);

        }

      }

      for (int i = 0; i < 5; i++) {
        PooledEntity.register(new SpriteEffect("M_Thing.xani"));
      }
      ClubPoolGame.getInstance().loadSaveData();
      // The dialog is assigned on the UI thread, so the field is checked for null before
      // cancelling.
      if (this.loadingDialog != null)
        this.loadingDialog.cancel();
      this.removeFromParent();
    }
  }

  @Override
  public final void render(float delta) {
    super.render(delta);
  }

  @Override
  public final void dispose() {
  }
}
