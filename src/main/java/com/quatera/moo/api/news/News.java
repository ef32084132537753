/*
 * Asks a server when a resource last changed, using a HEAD request so only headers come back. The
 * Last-Modified header is then turned into a NewsRes holding that instant as milliseconds since
 * the epoch.
 */
package com.quatera.moo.api.news;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.news.model.NewsRes;
import com.quatera.moo.framework.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class News extends AbstractHttp<NewsRes> {
    public News(String url) {
        this.url = url;
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.HEAD);
        req.setUrl(url);
        connectInternal(environment, req);
    }

    @Override
    protected NewsRes convertResponse(Net.HttpResponse res) throws Exception {
        // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, unshared.
        // The English locale lets day and month names such as "Mon" and "Jan" parse whatever the
        // device locale is.
        SimpleDateFormat dformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        dformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = res.getHeader("last-modified");
        // If the header is missing or malformed, parse throws, and that exception leaves
        // convertResponse through its throws clause.
        long lastModified = dformat.parse(date).getTime();
        NewsRes newsRes = new NewsRes();
        newsRes.last_update = lastModified;
        return newsRes;
    }

    @Override
    public void onSuccess(NewsRes response) {
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {
    }
}
