/*
 * Decides, per channel code, whether a level may be played and how a purchase is billed. Both
 * canPay and startBilling call the script function gameChannel with the channel, this object and
 * the pay index to get a definition table. CT tables hold 1-based entries with pay, phone, sms,
 * text and level fields that launch the SMS screen, while CM tables feed BillingManager. Results
 * return through handlePayResult, from SmsResultReceiver or PaySuccessCallback. setChannel must
 * run before startGame, because startGame initialises BillingManager only when the code is already
 * CM.
 */
package cn.zaldelor.game.channel;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.zaldelor.animation.SoundManager;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.script.core.CompiledChunk;
import cn.zaldelor.script.core.ConfigManager;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.game.actor.LevelState;
import cn.zaldelor.game.bonus.WorldMapScreen;
import cn.zaldelor.game.clubpool.ClubPoolGame;

/**
 * Singleton that routes purchases by channel code. "CT" uses the SMS confirmation screen, "CM"
 * uses BillingManager, and any other code, including the default "General", bills nothing.
 */
public final class PayChannel {
    /**
     * Eagerly built single instance; its channel field is the state read by every billing, gating
     * and exit call.
     */
    private static final PayChannel instance = new PayChannel();
    private String channel = "General";

    private PayChannel() {
    }

    public static PayChannel getInstance() {
        return instance;
    }

    /**
     * 0 marks the game purchased, saves and shows the world map in mode 1.
     * 1 calls activateSelected. Any other value does nothing.
     */
    public static void handlePayResult(int index) {
        ClubPoolGame app = ClubPoolGame.getInstance();
        LevelState levelState = app.getGameData();

        switch (index) {
            case 0:
                // 已购买
                levelState.disableHints();
                // Saves right after disableHints, so that change is stored before the world map
                // screen is added.
                app.save();

                WorldMapScreen worldMapScreen = new WorldMapScreen();
                worldMapScreen.load(1);
                app.addChild(worldMapScreen);
                break;

            case 1:
                app.activateSelected();
                break;
        }
    }

    /**
     * Starts the channel's billing for one pay index. Nothing happens when gameChannel is
     * undefined or returns null, or for channels other than CT and CM.
     */
    private void startBilling(int index) {
        ClubPoolGame app = ClubPoolGame.getInstance();
        ConfigManager config = app.getInterpreter();

        CompiledChunk chunkInit = (CompiledChunk) config.getEnvironment().get("gameChannel");

        if (chunkInit != null) {
            ConfigNode definition = (ConfigNode) config.call(chunkInit, this.channel, this, Double.valueOf(index));

            if (definition != null) {
                // 坑爹的短信计费
                AndroidApplication androidApplication = (AndroidApplication) Gdx.app;

                if (this.channel.equals("CT")) {
                    // Script tables are 1-based, so i runs from 1 to size inclusive. Every entry
                    // whose pay matches posts a launch, so two matching entries would open two
                    // screens.
                    for (int i = 1; i <= definition.size(); i++) {
                        ConfigNode phone = (ConfigNode) definition.get(i);

                        // pay is compared as a number, so a script value of 2 matches index 2.
                        if (ConfigValues.asNumber(phone.get("pay")) == index) {
                            String mobileno = ConfigValues.asString(phone.get("phone"));
                            String smsBody = ConfigValues.asString(phone.get("sms"));
                            String payMessage = ConfigValues.asString(phone.get("text"));

                            androidApplication.postRunnable(new SmsLauncher(this, androidApplication, index, payMessage, smsBody, mobileno));
                        }
                    }
                    // 移动计费点
                } else if (this.channel.equals("CM")) {
                    // Both values are cast straight to Boolean, so the CM table must hold useSms
                    // and isRepeated as booleans.
                    boolean useSms = (Boolean) definition.get("useSms");
                    boolean isRepeated = (Boolean) definition.get("isRepeated");

                    // PaySuccessCallback carries index back to handlePayResult when BillingManager
                    // calls onComplete.
                    BillingManager.startBilling(useSms, isRepeated, ConfigValues.asString(definition.get("billingIndex")), new PaySuccessCallback(this, index));
                }
            }
        }
    }

    public final void setChannel(String channelCode) {
        this.channel = channelCode;
    }

    /**
     * True means the player may enter the level; false means a purchase flow was started instead.
     * Off Android it returns true, and a missing gameChannel function or a null definition also
     * leaves it true.
     */
    public final boolean canPay(int chapterIndex, int levelIndex, int payIndex) {
        boolean canPay = true;

        if (Gdx.app.getType() == ApplicationType.Android) {
            ClubPoolGame app = ClubPoolGame.getInstance();
            ConfigManager config = app.getInterpreter();
            CompiledChunk chunkInit = (CompiledChunk) config.getEnvironment().get("gameChannel");

            if (chunkInit != null) {
                ConfigNode definition = (ConfigNode) config.call(chunkInit, this.channel, this, Double.valueOf(payIndex));

                if (definition != null) {
                    // 坑爹的短信计费
                    AndroidApplication androidApplication = (AndroidApplication) Gdx.app;

                    if (this.channel.equals("CM")) {
                        String billingIndex = ConfigValues.asString(definition.get("billingIndex"));
                        ConfigNode level = (ConfigNode) definition.get("level");

                        // A CM definition with a "level" pair only gates that exact chapter and
                        // level, and only while BillingManager.isActivated(billingIndex) is false. Without "level",
                        // every call starts billing.
                        if (level != null && chapterIndex == ConfigValues.asNumber(level.get(1)) && levelIndex == ConfigValues.asNumber(level.get(2))) {
                            if (!BillingManager.isActivated(billingIndex)) {
                                canPay = false;
                                this.startBilling(payIndex);
                            }
                        } else if (level == null) {
                            startBilling(payIndex);
                            canPay = false;
                        }
                    } else if (this.channel.equals("CT")) {
                        // CT gating is skipped whenever isShowHints returns false.
                        if (app.getGameData().isShowHints()) {
                            for (int i = 1; i <= definition.size(); i++) {
                                ConfigNode phone = (ConfigNode) definition.get(i);

                                // Only entries with pay 0 gate levels. Their level pair holds
                                // chapter at position 1 and level at position 2; for example, {2,
                                // 5} stops chapter 2, level 5.
                                if (ConfigValues.asNumber(phone.get("pay")) == 0) {
                                    ConfigNode levelNode = (ConfigNode) phone.get("level");

                                    if (chapterIndex == ConfigValues.asNumber(levelNode.get(1)) && levelIndex == ConfigValues.asNumber(levelNode.get(2))) {
                                        String mobileno = ConfigValues.asString(phone.get("phone"));
                                        String smsBody = ConfigValues.asString(phone.get("sms"));
                                        String payMessage = ConfigValues.asString(phone.get("text"));

                                        androidApplication.postRunnable(new DefaultSmsLauncher(this, androidApplication, payMessage, smsBody, mobileno));
                                        // Returns at the first matching entry, so one call opens
                                        // at most one screen.
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return canPay;
    }

    public final String getChannel() {
        return this.channel;
    }

    /**
     * For CM, BillingManager.init is called before the channel is reported ready and sound starts on channel 0.
     */
    public final void startGame() {
        ClubPoolGame app = ClubPoolGame.getInstance();

        if (this.channel.equals("CM")) {
            // BillingManager is initialised before the title screen is shown, and only for CM.
            BillingManager.init((AndroidApplication) Gdx.app, "夜店台球", "示例游戏工作室", "000-00000000");
        }

        app.showTitle();

        SoundManager gameSound = SoundManager.getInstance();
        gameSound.start();
        gameSound.playChannel(0);
    }

    /**
     * For CM, the exit prompt is handed to BillingManager with QuitListener. Other channels post
     * ExitConfirmTask on Android. On other platforms the game disposes sounds and exits at once.
     */
    public final void confirmExit() {
        if (this.channel.equals("CM")) {
            BillingManager.showExitPage(new QuitListener(this));
        } else {
            if (Gdx.app.getType().equals(ApplicationType.Android)) {
                AndroidApplication androidApplication = (AndroidApplication) Gdx.app;
                androidApplication.postRunnable(new ExitConfirmTask(this, androidApplication));
            } else {
                SoundManager.getInstance().disposeAll();
                Gdx.app.exit();
            }
        }
    }
}
