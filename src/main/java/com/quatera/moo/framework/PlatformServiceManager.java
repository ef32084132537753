/*
 * Platform service contract for login and achievements; logIn reports its outcome through a
 * LogInListener.
 */
package com.quatera.moo.framework;

public interface PlatformServiceManager {

    public void logIn(PlatformServiceManager.LogInListener listener);

    public void enableCheck();
    public void showAchievement();
    public boolean shouldAchieve();
    public void achieve();
    public boolean isLogIn();

    /**
     * Callback pair that receives the result of logIn.
     */
    interface LogInListener {
        void onLogInSucceeded();
        void onLogInFailed();
    }

}
