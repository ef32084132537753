/*
 * Stand-in for the Tapjoy SDK's action request (not served by any registry); none is ever made.
 */
package com.tapjoy;

public interface TJActionRequest {
    String getRequestId();
}
