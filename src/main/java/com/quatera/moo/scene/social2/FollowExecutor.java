/*
 * Declares follow and unfollow operations on another user, each reporting through a
 * SocialCallback, plus a helper that turns a failed result into a dialog for the user.
 * showFailureDialog checks the sentinel status for the daily follow limit first, then the server
 * error code in the response. It falls back to the generic network error dialog when no code is
 * present or the code is not one it handles.
 */
package com.quatera.moo.scene.social2;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.model.Social2User;

public interface FollowExecutor {

    // １日のフォロー数の上限を超えたときのエラーコード
    int ERROR_CODE_FOR_OVER_FOLLOW_COUNT_PER_DAY = Integer.MIN_VALUE;

    /**
     * 指定したユーザーをフォローします。
     *
     * @param target   フォローしたいユーザー
     * @param callback 結果を受け取るコールバックです。
     */
    void follow(Social2User target, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback);

    /**
     * フォロー済みのユーザーをフォロー解除します。
     *
     * @param target   フォロー解除したいユーザー
     * @param callback 結果を受け取るコールバックです。
     */
    void unfollow(Social2User target, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback);

    /**
     * Static-only helper nested in the interface, so it is implicitly public and static; the
     * private constructor blocks instantiation.
     */
    class FollowExecutorUtil {

        private FollowExecutorUtil() {

        }

        /**
         * The status is checked before the response, so the daily-limit message appears even when
         * response is null. A code string of "20" or "22" selects a localized message dialog, and
         * any other code gets the network error dialog.
         */
        public static void showFailureDialog(RootStage rootStage, int status, Social2DataManager.Social2Response response) {
            if (status == ERROR_CODE_FOR_OVER_FOLLOW_COUNT_PER_DAY) {
                // １日にフォロー出来る上限を超えたのでエラーダイアログを表示します。
                showMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("s_text4"));
            } else if (response == null || response.errorResponse == null || response.errorResponse.code == null) {
                showNetworkErrorDialog(rootStage);
            } else {
                final int errorCode = Integer.parseInt(response.errorResponse.code);

                if (errorCode == 20) {
                    showMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("s_text1"));
                } else if (errorCode == 22) {
                    showMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("s_text2"));
                } else {
                    // それ以外のエラーなので通信エラーとしてダイアログを表示します。
                    showNetworkErrorDialog(rootStage);
                }
            }
        }

        private static void showNetworkErrorDialog(RootStage rootStage) {
            final NetworkErrorDialog errorDialog = new NetworkErrorDialog(rootStage);
            errorDialog.showScene(rootStage.popupLayer);
        }

        private static void showMessageDialog(RootStage rootStage, String message) {
            // The title is empty, and onOk adds no action beyond what MessageDialog itself does.
            final MessageDialog lastFollowDialog = new MessageDialog(rootStage, "", message, true) {
                @Override
                public void onOk() {
                }
            };
            lastFollowDialog.showScene(rootStage.popupLayer);
        }

    }

}
