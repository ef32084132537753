/*
 * Reply to the mail list call, with its own session id, crypto key and array of mail entries;
 * unknown JSON properties are ignored.
 */
package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MailListRes {
    public byte[] cryptoKey;
    public String sessionId;
    /** メールクーポンリスト */
    public Mailbox[] mailList;
    
    @Override
    public String toString() {
        String keyStr = "[";
        // Masking with 0xFF prints each byte unsigned and adds a space after it, so bytes 1 and -1
        // give "[1 255 ]". cryptoKey must be non-null here, while a null mailList prints as empty
        // brackets.
        for (int i = 0; i < cryptoKey.length; i++) {
            keyStr += (cryptoKey[i] & 0xFF) + " ";
        }
        keyStr += "]";
        
        String ret = "MailListRes{ sessionId:" + sessionId + " cryptKey:" + keyStr;
        ret += " mailList [";
        if (mailList != null) {
            for(Mailbox m : mailList) ret += m;    
        }
        ret += "] }";
        return ret;
    }
}
