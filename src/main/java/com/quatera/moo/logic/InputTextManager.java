/*
 * Shows the platform text-input dialog through Gdx.input and passes the entered name to an
 * InputTextCallback after it is cut to a maximum length and stripped of disallowed characters.
 * Blank entries reopen the same dialog instead of reaching the callback, and a cancel is passed on
 * unchanged.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.quatera.moo.framework.RootStage;

public class InputTextManager {

    /**
     * Returns right after opening the dialog; the callback runs later, from the listener, possibly
     * after several retries.
     */
    public static void inputText(
            final RootStage rootStage,
            final String title,
            final String defaultName,
            final String hint,
            final int maxSize,
            final InputTextCallback callback) {

        final Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(final String text) {
                rootStage.seManager.play("se/ok.wav");
                // Empty or whitespace-only text reopens the dialog with this same listener and the
                // original title, default and hint, so the callback hears nothing until a
                // non-blank entry or a cancel.
                if (text.trim().length() == 0) {
                    // リトライ
                    Gdx.input.getTextInput(this, title, defaultName, hint);

                } else if (text.length() > maxSize) {
                    // Truncation to maxSize chars happens before filtering, so the result can be
                    // shorter than maxSize; the blank check also comes before filtering, so input
                    // made only of disallowed characters arrives as an empty string.
                    callback.input(
                            InputTextManager.trimInvalidCharaFromName(
                                    text.substring(0, maxSize)));
                } else {
                    callback.input(InputTextManager.trimInvalidCharaFromName(text));
                }
            }

            @Override
            public void canceled() {
                callback.canceled();
            }
        };

        Gdx.input.getTextInput(listener, title, defaultName, hint);
    }


    public static interface InputTextCallback {
        public void input(String text);
        public void canceled();
    }

    /**
     * Keeps every character in its original order unless it equals one in the listed set; empty
     * input gives an empty string, and 20 is only the builder's starting capacity.
     */
    public static String trimInvalidCharaFromName(String str) {
        StringBuilder sb = new StringBuilder(20);
        nextChara:
        for (char chara : str.toCharArray()) {
            for (char ngChar : "+/<>:{}[]#%^*=_\\|~$\"'&åÅ,;?@".toCharArray()) {
                if (chara == ngChar) {
                    // 使用できない文字は除外する
                    continue nextChara;
                }
            }
            sb.append(chara);
        }
        return sb.toString();
    }
}
