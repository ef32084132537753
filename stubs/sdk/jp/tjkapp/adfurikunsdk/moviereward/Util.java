/*
 * Stand-in for the Adfurikun SDK's helpers (not served by any registry; SDK internal, used by the
 * adapter MovieInter_6009).
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class Util {
    static boolean isEmptyString(String s, boolean trim) {
        return s == null || (trim ? s.trim() : s).isEmpty();
    }
}
