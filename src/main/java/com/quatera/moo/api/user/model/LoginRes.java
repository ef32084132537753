/*
 * Login response holding the session id, crypto key, timestamps, user and tile blobs, mail, core
 * data and resources; unrecognized JSON fields are skipped. toString builds one debug line,
 * listing the key's bytes as unsigned numbers and concatenating each mail entry's text.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRes {
    public String sessionId;
    public String minimumVersion;
    public int updateInterval;
    public long lastLogin;
    public long lastCharged;
    public long createdTime;
    public Mailbox[] mailList;
    public CoreData coreData;
    public byte[] userData;
    public byte[] cryptoKey;
    public byte[] tiles;
    public byte[] islandTiles;
    public ResourceJson resourceList;

    @Override
    public String toString() {
        String cryptoKey = "[";
        for (int i = 0; i < this.cryptoKey.length; i++) {
            // Masking with 0xFF prints each byte in the range 0 to 255, so a byte of -1 appears as
            // 255.
            cryptoKey += (this.cryptoKey[i] & 0xFF) + " ";
        }
        cryptoKey += "]";

        String res = "LoginRes{ sessionId:" + sessionId + " minVer:" + minimumVersion + " coreData:" + coreData + " lastLogin:" + DatetimeUtils.formatDate(lastLogin) + " userData:" + userData + " cryptKey:" + cryptoKey;

        res += " tiles:" + tiles;
        res += " islandTiles:" + islandTiles;

        res += " mailList [";
        // A null mail list prints as empty brackets instead of failing.
        if (mailList != null) {
            for (Mailbox m : mailList) {
                res += m;
            }
        }
        res += "] ";
        res += " resourceList {" + this.resourceList + "} ";
        res += " }";
        return res;
    }
}
