/*
 * Declares hooks for sharing text and screenshots to Twitter, mail, messages, LINE and Facebook,
 * and for checking or clearing a Twitter session. Asynchronous calls report through the nested
 * Callback: a success carries a value, a failure carries none.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

public interface SocialManager {
    void tweet(String message);

    void tweet(String text, FileHandle to, Callback<Void> callback);

    void hasTwitterSession(Callback<Boolean> callback);

    void clearTwitterSession(Callback<Void> callback);

    void sendMail(String subject, String body);

    void sendMessage(String subject, String body);

    void postMessageToLine(String message);

    void postMessageToFaceBook(String sendText);

    FileHandle writeScreenshotForTweet(Pixmap screenCapturePixmap);

    interface Callback<T> {
        void onSuccess(T data);

        void onFailure();
    }
}
