package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 1's sample source: reads the stream through its data source in
 * allocator-sized blocks and extracts nothing.
 */
public final class ExtractorSampleSource {

    private final Uri uri;
    private final DefaultUriDataSource dataSource;
    private final byte[] block;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.block = allocator.allocate();
    }

    public void open() throws IOException { dataSource.open(uri); }

    /**
     * Reads one block and drops it; false at the end of the stream
     */
    public boolean read() throws IOException { return dataSource.read(block) >= 0; }

    public void close() { dataSource.close(); }
}
