/*
 * Holds one received mail: its coupon, send time and message. Two different Mailbox objects are
 * equal only when this one has a coupon that equals the other's, which by Coupon.equals means the
 * same coupon id.
 */
package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mailbox {

    /** メールクーポン */
    public Coupon coupon;
    public long sendDateTime;
    public String message;

    @Override
    public int hashCode() {
        // The hash is 7 with no coupon and the coupon's hash + 77 otherwise; for example, a coupon
        // with a null id (hash 7) gives 84.
        int hash = 7;
        if (coupon != null) {
            hash = coupon.hashCode() + 11 * 7;
        }
        return hash;
     }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj != null) {
            if (this == obj) {
                ret =  true;
            } else {
                if (this.getClass() == obj.getClass()) {
                    Mailbox other = (Mailbox)obj;
                    // A mail with no coupon equals only itself, even when compared with another
                    // mail that has no coupon.
                    if (this.coupon == null) {
                        ret = false;
                    } else {
                        ret = this.coupon.equals(other.coupon);
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Mailbox { ");
        buf.append("message:").append(message);
        // The send time is printed under the label startDate.
        buf.append(" startDate:").append(DatetimeUtils.formatDate(sendDateTime));
        buf.append(" ").append(coupon);
        buf.append(" }");
        return buf.toString();
    }
}
