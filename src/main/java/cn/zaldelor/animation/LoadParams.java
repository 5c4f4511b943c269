package cn.zaldelor.animation;

import com.badlogic.gdx.assets.AssetLoaderParameters;

/**
 * Marks an animation load that also builds one page per region and traces each animation's
 * outline (AnimationData.ensureRegions), as physics sprites need.
 */
public class LoadParams extends AssetLoaderParameters<AnimationData> {
}
