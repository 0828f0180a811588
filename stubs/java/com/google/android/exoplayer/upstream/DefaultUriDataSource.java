/*
 * Opens only http and https URLs; the real class also reads files, assets and content URIs.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer 1's data source: a plain HTTP request with the given user agent.
 */
public final class DefaultUriDataSource {

    private final String userAgent;
    private volatile HttpURLConnection connection;
    private InputStream stream;

    public DefaultUriDataSource(Context context, String userAgent) { this.userAgent = userAgent; }

    public void open(Uri uri) throws IOException {
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setRequestProperty("User-Agent", userAgent);
        stream = connection.getInputStream();
    }

    public int read(byte[] buffer) throws IOException { return stream.read(buffer); }

    public void close() {
        HttpURLConnection open = connection;
        if (open != null) { open.disconnect(); }
    }
}
