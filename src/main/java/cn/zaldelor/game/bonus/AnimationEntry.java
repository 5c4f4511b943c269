package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;

/**
 * Links an animation to the frame offset it plays from; the animation is restarted at that offset
 * when the entry is made.
 */
final class AnimationEntry
{
  final SplashScreen owner;
  private AnimationData animation;
  private int offset;
  
  public AnimationEntry(SplashScreen owner, AnimationData animation, int offset)
  {
    this.owner = owner;
    this.animation = animation;
    this.offset = offset;
    // Restarting here means each entry begins at its offset as soon as the config is loaded, not
    // when its page is shown.
    this.animation.restart(this.offset);
  }
  
  public final AnimationData getAnimation()
  {
    return this.animation;
  }
  
  public final int getOffset()
  {
    return this.offset;
  }
}
