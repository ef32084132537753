/*
 * Common contract for request objects. The caller starts one with connect, registers a callback
 * with setOnEnd and reads a ResultState snapshot once the call ends. Failures arrive through
 * onFailure with an HTTP status or a negative ApiConstants code.
 */
package com.quatera.moo.api;

import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.framework.Environment;

public interface HttpClient {
    /**
     * Immutable snapshot; both implementations build a new one on each getResultState call.
     */
    class ResultState {
        private final boolean networkError;
        private final MaintenanceRes maintenanceRes;
        private final boolean retry;
        private final int retryCount;

        public ResultState(boolean networkError, MaintenanceRes maintenanceRes, boolean retry, int retryCount) {
            this.networkError = networkError;
            this.maintenanceRes = maintenanceRes;
            this.retry = retry;
            this.retryCount = retryCount;
        }

        public MaintenanceRes getMaintenanceRes() {
            return maintenanceRes;
        }

        public boolean isNetworkError() {
            return networkError;
        }

        public boolean isRetry() {
            return retry;
        }

        public int getRetryCount() {
            return retryCount;
        }
    }

    void connect(Environment env);
    void process();
    void onFailure(int statusCode, byte[] bytes);
    void setOnEnd(Runnable onEnd);
    ResultState getResultState();
    String getUrl();
}
