package cn.zaldelor.game.bonus;

/**
 * A request handed to ClubPoolGame.dispatch; type 0 opens the main menu.
 */
public final class Message
{
  /**
   * Defaults to 0, so a message whose type was never set opens the main menu.
   */
  private int type;
  
  public final void setType(int type)
  {
    this.type = type;
  }
  
  public final int getType()
  {
    return this.type;
  }
}
