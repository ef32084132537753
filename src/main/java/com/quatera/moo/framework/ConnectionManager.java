/*
 * Serializes HTTP requests into a first-in first-out queue, processing one entry per act call,
 * with retry back-off and a shared error state. Each queue entry holds a chain of requests that
 * run in order. The head entry moves through ConnectionState from STANDBY to CONNECTING and then
 * to FINISH, RETRY or an error state. Request callbacks update the head's state under the
 * manager's lock, and act reacts on the next tick. A network error or maintenance response shows a
 * dialog and fails the waiting requests; dismissing it returns to a title scene, which clears the
 * queue and lifts the error state.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ServerMaintenanceDialog;
import com.quatera.moo.constant.Url;
import com.quatera.moo.scene.title.TitleScene;

/**
 * 回線接続周りを管理
 */
public class ConnectionManager {
    private final RootStage rootStage;
    /**
     * The array is ordered so that removeIndex(0) keeps first-in first-out order; act only ever
     * drives the first entry.
     */
    private final Array<ApiObject> queue = new Array<>(true, 16, ApiObject.class);
    /**
     * A non-null value means the manager is in the error state, and new posts fail at once until a
     * title scene clears it.
     */
    public CommonMessageDialog errorDialog;

    public ConnectionManager(final RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * Enqueues a request as a new entry. Only an entry that lands in an empty queue starts
     * immediately; later entries wait in STANDBY until act reaches them at the head.
     */
    public synchronized void post(final HttpClient http) {
        if (hasError()) {
            Logger.debug("ConnectionQueue(size=" + queue.size + ")/Error(Go to title) URL:" + http.getUrl());
            // While an error dialog is up, the request is failed at once with the same -2 code
            // that forceFailure uses, and it is never queued.
            http.onFailure(-2, null);
        } else {
            final ApiObject api = new ApiObject(http);
            this.queue.add(api);
            if (this.queue.size == 1) {
                api.state = ConnectionState.CONNECTING;
                api.onStart();
            }
        }
    }

    /**
     * Appends a request to the head entry's chain, so it runs after the head's current requests
     * and before any later entry.
     */
    public synchronized void chain(final HttpClient http) {
        if (this.queue.size == 0) {
            // With an empty queue the request is only logged; it is neither connected nor failed.
            Logger.debug("ConnectionQueue(size=0)/Fail(chain) URL:" + http.getUrl());
        } else {
            this.queue.first().addHttp(http);
        }
    }

    /**
     * Called from act when the head reports NETWORK_ERROR; hasError turns the repeat calls on
     * later ticks into no-ops while the dialog stands.
     */
    private void raiseNetworkError() {
        if (!hasError()) {
            this.errorDialog = new NetworkErrorDialog(this.rootStage) {
                @Override
                public void onOk() {
                    // nop
                }

                @Override
                public boolean remove() {
                    // If a title scene is already on the root layer, the error state and queue are
                    // cleared at once. Otherwise they stay until the new title scene initialises,
                    // so posts made in between still fail.
                    final boolean ret = super.remove();
                    for (final Actor actor : rootStage.rootLayer.getChildren()) {
                        if (actor instanceof TitleScene) {
                            errorDialog = null;
                            clearQueue();
                            return ret;
                        }
                    }

                    rootStage.setRootScene(new TitleScene(rootStage) {
                        @Override
                        protected void init(final Group contentLayer) {
                            super.init(contentLayer);
                            errorDialog = null;
                            clearQueue();
                            rootStage.popupLayer.clearQueueOnNetworkError();
                        }
                    });
                    return ret;
                }
            };
            this.errorDialog.showQueue();

            // Fails every waiting or in-flight entry. The head is in NETWORK_ERROR, so it is
            // skipped here and stays in place until clearQueue runs.
            for (final ApiObject api : queue) {
                if (api.state == ConnectionState.STANDBY || api.state == ConnectionState.CONNECTING) {
                    api.forceFailure();
                }
            }
        }
    }

    private boolean hasError() {
        return this.errorDialog != null;
    }

    /**
     * Follows the same flow as raiseNetworkError, but builds the news page URL from the session
     * language and OS name up front and shows that page once the title scene is reached.
     */
    private void raiseServerMaintenance(final MaintenanceRes res) {
        if (!hasError()) {
            final String url = Url.getNewsUrl(rootStage.gameData.sessionData.lang, rootStage.environment.getOsName());
            final FramedWebViewScene newsScene = new FramedWebViewScene(rootStage, url);

            this.errorDialog = new ServerMaintenanceDialog(rootStage, res) {
                @Override
                public void onOk() {
                    // nop
                }

                @Override
                public boolean remove() {
                    final boolean ret = super.remove();
                    for (final Actor actor : rootStage.rootLayer.getChildren()) {
                        if (actor instanceof TitleScene) {
                            errorDialog = null;
                            clearQueue();
                            newsScene.showQueue();
                            return ret;
                        }
                    }

                    rootStage.setRootScene(new TitleScene(rootStage) {
                        @Override
                        protected void init(final Group contentLayer) {
                            super.init(contentLayer);
                            errorDialog = null;
                            clearQueue();
                            rootStage.popupLayer.clearQueueOnNetworkError();
                            newsScene.showQueue();
                        }
                    });
                    return ret;
                }
            };
            this.errorDialog.showQueue();

            for (final ApiObject api : queue) {
                if (api.state == ConnectionState.STANDBY || api.state == ConnectionState.CONNECTING) {
                    api.forceFailure();
                }
            }
        }
    }

    /**
     * Drops each entry's chain and then the entries themselves; because it is synchronized, it
     * cannot run partway through act or a request callback.
     */
    private synchronized void clearQueue() {
        for (final ApiObject api : queue) {
            api.httpQueue.clear();
        }
        this.queue.clear();
    }

    /**
     * Drives only the head entry on each tick. A finished head is removed here, and the next
     * entry, still in STANDBY, is started on the following tick.
     */
    synchronized void act(final float delta) {
        if (this.queue.size != 0) {
            final ApiObject api = this.queue.first();
            switch (api.state) {
                case STANDBY:
                    api.onStart();
                    break;
                case RETRY:
                    api.checkRetry(delta);
                    break;
                case FINISH:
                    this.queue.removeIndex(0);
                    break;
                case NETWORK_ERROR:
                    raiseNetworkError();
                    break;
                case SERVER_MAINTENANCE:
                    raiseServerMaintenance(api.maintenanceRes);
                    break;
                case CONNECTING:
                    api.underConnection();
                    break;
            }
        }
    }

    /**
     * One queue entry: a chain of requests sent one after another, with its own state and retry
     * timer.
     */
    private class ApiObject {
        private ConnectionState state = ConnectionState.STANDBY;
        private float retryElapse;
        private int retryInterval;

        private final Array<HttpClient> httpQueue = new Array<>(true, 8, HttpClient.class);
        public MaintenanceRes maintenanceRes;

        public ApiObject(final HttpClient http) {
            addHttp(http);
        }

        private void addHttp(final HttpClient http) {
            this.httpQueue.add(http);
            // Every request in the chain reports back through onEnd, and onEnd always inspects the
            // first request.
            http.setOnEnd(new Runnable() {
                public void run() {
                    onEnd();
                }
            });
        }

        /**
         * After a retry this sends the same first request again, because a retry never removes it
         * from the chain.
         */
        private void onStart() {
            this.state = ConnectionState.CONNECTING;
            if (this.httpQueue.size == 0) {
                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Cannot start)");
                this.state = ConnectionState.FINISH;
            } else {
                final HttpClient http = this.httpQueue.first();
                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Start URL:" + http.getUrl());
                http.connect(rootStage.environment);
            }
        }

        private void underConnection() {
            if (this.httpQueue.size == 0) {
                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Cannot process the connection)");
                this.state = ConnectionState.FINISH;
            } else {
                final HttpClient http = this.httpQueue.first();
                http.process();
            }
        }

        private void onEnd() {
            // Takes the manager's lock so that state changes cannot interleave with act, post or
            // chain.
            synchronized (ConnectionManager.this) {
                if (this.httpQueue.size == 0) {
                    Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Nothing to do)");
                    this.state = ConnectionState.FINISH;
                } else {
                    final HttpClient http = this.httpQueue.first();
                    final HttpClient.ResultState result = http.getResultState();
                    maintenanceRes = result.getMaintenanceRes();

                    // The checks run in a fixed order: a maintenance response wins over a network
                    // error, and a network error wins over a retry.
                    if (maintenanceRes != null) {
                        Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/ServerMaintenance URL:" + http.getUrl());
                        this.state = ConnectionState.SERVER_MAINTENANCE;
                    } else if (result.isNetworkError()) {
                        Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/NetworkError URL:" + http.getUrl());
                        this.state = ConnectionState.NETWORK_ERROR;
                    } else if (result.isRetry()) {
                        final int retryCount = result.getRetryCount();
                        this.state = ConnectionState.RETRY;
                        this.retryElapse = 0.0f;
                        // MathUtils.random is inclusive at both ends, so a retry count of 2 waits
                        // 10 to 19 seconds and a count of 0 waits 0 to 9.
                        this.retryInterval = retryCount * 5 + MathUtils.random(0, 9);
                        Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Retry(" + this.retryInterval + "sec) URL:" + http.getUrl());
                    } else {
                        // On success the request is removed only at this point, and STANDBY lets
                        // act start the next request in the chain on the next tick.
                        this.httpQueue.removeIndex(0);
                        if (this.httpQueue.size > 0) {
                            Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Chain URL:" + http.getUrl());
                            this.state = ConnectionState.STANDBY;
                        } else {
                            Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish URL:" + http.getUrl());
                            this.state = ConnectionState.FINISH;
                        }
                    }
                }
            }
        }

        private void checkRetry(final float delta) {
            retryElapse += delta;
            // The entry stays in RETRY until the accumulated delta reaches the interval; for
            // example, an interval of 12 with 1/60 s ticks takes 720 ticks.
            if ((retryElapse < this.retryInterval)) {
                return;
            }
            this.state = ConnectionState.STANDBY;
        }

        /**
         * Fails every request still in this entry's chain without removing any of them; clearQueue
         * empties the queue later.
         */
        private void forceFailure() {
            for (final HttpClient http : this.httpQueue) {
                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/ForceFailure URL:" + http.getUrl());
                http.onFailure(-2, null);
            }
        }
    }

    /**
     * States in the lifecycle of a queue entry; only the head entry's state is acted on.
     */
    private enum ConnectionState {
        STANDBY, RETRY, CONNECTING, FINISH, NETWORK_ERROR, SERVER_MAINTENANCE
    }
}
