/*
 * Build-level constants: two service URL bases, the second a format with three %s slots, plus a
 * debug switch.
 */
package com.quatera.moo.framework;

public class PackageType {
    public static final String API_BASE_URL = "https://api-host.example/";
    public static final String NEWS_URL_BASE = "https://info-site.example/notice/%s/%s/%s/index.html";

    public static boolean isDebugModePackage() {
        // Fixed at false, so Logger output stays off in this build.
        return false;
    }
}
