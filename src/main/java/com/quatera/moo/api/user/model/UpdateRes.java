/*
 * Update response carrying a new session id, minimum version, crypto key and mail list, with
 * unknown JSON fields ignored. toString renders the key bytes as unsigned values and concatenates
 * each mail entry.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.mailbox.model.Mailbox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateRes {
    public String sessionId;
    public String minimumVersion;
    public byte[] cryptoKey;
    public Mailbox[] mailList;

    @Override
    public String toString() {
        String cryptoKey = "[";
        for (int i = 0; i < this.cryptoKey.length; i++) {
            cryptoKey += (this.cryptoKey[i] & 0xFF) + " ";
        }
        cryptoKey += "]";

        String res = "UpdateRes{ sessionId:" + sessionId + " minVer:" + minimumVersion + " cryptKey:" + cryptoKey;

        res += " mailList [";
        // A null mail list still produces the brackets, printing an empty list.
        if (mailList != null) {
            for (Mailbox m : mailList) {
                res += m;
            }
        }
        res += "] }";
        return res;
    }
}
