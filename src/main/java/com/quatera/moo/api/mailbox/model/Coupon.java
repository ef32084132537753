/*
 * Represents one mail coupon read from JSON, with a bilingual title and message, a start and end
 * date, an order id, a present code and type, a reason and a value. Identity rests on id alone:
 * equals and hashCode ignore every other field. As a result, two coupons with the same id count as
 * one in a hash set even when their texts differ.
 */
package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon {
    
    public String id;
    public String titleJa;
    public String messageJa;
    public String titleEn;
    public String messageEn;
    public long startDate;
    public long endDate;
    public String orderId;
    /** 商品コード */
    public String presentCode;
    public int presentType;
    public int reasonCode;
    public String reason;
    public long value;

    @Override
    public int hashCode() {
        // The hash is 7 when id is null and id.hashCode() + 161 otherwise; for example, id "a"
        // (hash 97) gives 258. Equal ids always give equal hashes, which matches equals.
        int hash = 7;
        if (id != null) {
            hash = id.hashCode() + 23 * 7;
        }
        return hash;
     }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        
        // A coupon with a null id equals only itself through the this == obj check, so two
        // different null-id coupons are unequal. The getClass comparison means an instance of a
        // subclass never equals a Coupon.
        if (obj != null) {
            if (this == obj) {
                ret =  true;
            } else {
                if (this.getClass() == obj.getClass()) {
                    Coupon other = (Coupon)obj;
                    if (this.id == null) {
                        ret = false;
                    } else {
                        ret = this.id.equals(other.id);
                    }
                }
            }
        }
        
        return ret;
    }


    @Override
    public String toString() {
        // Leaves out id and orderId, and passes the two dates through DatetimeUtils.formatDate.
        StringBuilder buf = new StringBuilder();
        buf.append("Coupon { ");
        buf.append("titleJa:").append(titleJa);
        buf.append(" messageJa:").append(messageJa);
        buf.append(" titleEn:").append(titleEn);
        buf.append(" messageEn:").append(messageEn);
        buf.append(" startDate:").append(DatetimeUtils.formatDate(startDate));
        buf.append(" endDate:").append(DatetimeUtils.formatDate(endDate));
        buf.append(" presentType:").append(presentType);
        buf.append(" presentCode:").append(presentCode);
        buf.append(" reasonCode:").append(reasonCode);
        buf.append(" reason:").append(reason); 
        buf.append(" value:").append(value);
        buf.append(" }");
        return buf.toString();
    }

    /**
     * JA picks the Ja field, EN and any other Lang fall back to the En field, and a null lang
     * throws from the switch.
     */
    public String getTitle(Lang lang) {
        switch (lang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
            default:
                return titleEn;
        }
    }

    public String getMessage(Lang lang) {
        switch (lang) {
            case JA:
                return messageJa;
            case EN:
                return messageEn;
            default:
                return messageEn;
        }
    }
}
