/*
 * Reply to the mail read call, holding only a session id and crypto key declared here;
 * MailRead.onSuccess copies both into the session.
 */
package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MailReadRes {
    public byte[] cryptoKey;
    public String sessionId;

    @Override
    public String toString() {
        return "MailReadRes{" +
                "cryptoKey=" + Arrays.toString(cryptoKey) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
