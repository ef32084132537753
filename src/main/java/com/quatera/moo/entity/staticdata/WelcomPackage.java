/*
 * Plain record for a welcome package: product id, the present given, and a Japanese and English
 * title and message; instances sort by id in ascending order.
 */
package com.quatera.moo.entity.staticdata;

public class WelcomPackage implements Comparable<WelcomPackage> {
    public int id;
    public String product_id;
    public int present_type;
    public int present_code;
    public int value;
    public String title_ja;
    public String title_en;
    public String message_ja;
    public String message_en;

    @Override
    public int compareTo(final WelcomPackage o) {
        return this.id - o.id;
    }
}
