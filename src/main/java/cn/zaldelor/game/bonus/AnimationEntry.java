package cn.zaldelor.game.bonus;

import cn.zaldelor.animation.AnimationData;

/**
 * Links an animation file to the animation in it that plays; that animation is restarted
 * when the entry is made.
 */
final class AnimationEntry
{
  final SplashScreen owner;
  private AnimationData animation;
  private int animationId;
  
  public AnimationEntry(SplashScreen owner, AnimationData animation, int animationId)
  {
    this.owner = owner;
    this.animation = animation;
    this.animationId = animationId;
    // Restarting here means each entry begins its animation as soon as the config is loaded, not
    // when its page is shown.
    this.animation.restart(this.animationId);
  }
  
  public final AnimationData getAnimation()
  {
    return this.animation;
  }
  
  public final int getAnimationId()
  {
    return this.animationId;
  }
}
