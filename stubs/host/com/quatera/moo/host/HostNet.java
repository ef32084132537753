/*
 * Stand-in for the phone's HTTP stack, for HEAD requests only (host part of the start under Robolectric).
 * libGDX's NetJavaImpl turns input off for HEAD; Android's HttpURLConnection still reads the status and headers
 * then, the JDK's (which Robolectric runs) refuses. This sends HEAD as the phone does; all else goes to libGDX.
 */
package com.quatera.moo.host;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.net.HttpStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

final class HostNet extends AndroidNet {

    HostNet(AndroidApplicationBase app) {
        super(app, new AndroidApplicationConfiguration());
    }

    @Override
    public void sendHttpRequest(final HttpRequest request, final HttpResponseListener listener) {
        if (!Net.HttpMethods.HEAD.equalsIgnoreCase(request.getMethod())) {
            super.sendHttpRequest(request, listener);
            return;
        }
        // A thread of its own, outside libGDX's request tracking, so cancelHttpRequest cannot stop
        // it.
        new Thread(() -> {
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setRequestMethod(Net.HttpMethods.HEAD);
                connection.setConnectTimeout(request.getTimeOut());
                connection.setReadTimeout(request.getTimeOut());
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
                final int status = connection.getResponseCode();
                listener.handleHttpResponse(new HttpResponse() {
                    public byte[] getResult() {
                        // The body is always empty, as a HEAD response has none.
                        return new byte[0];
                    }

                    public String getResultAsString() {
                        return "";
                    }

                    public InputStream getResultAsStream() {
                        return new ByteArrayInputStream(new byte[0]);
                    }

                    public HttpStatus getStatus() {
                        return new HttpStatus(status);
                    }

                    public String getHeader(String name) {
                        return connection.getHeaderField(name);
                    }

                    public Map<String, List<String>> getHeaders() {
                        return connection.getHeaderFields();
                    }
                });
                connection.disconnect();
            } catch (Exception e) {
                listener.failed(e);
            }
        }, "HostNet-HEAD").start();
    }
}
