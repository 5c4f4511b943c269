package cn.telvebex.sdk.callback;

/**
 * Failure hook shared by the SDK's request callbacks.
 */
public abstract class BaseCallback {

    /**
     * Subclasses receive the failure reason as text.
     */
    public abstract void onFailure(String reason);

}
