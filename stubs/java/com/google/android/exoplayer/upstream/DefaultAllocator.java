package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer 1's allocator: hands out blocks of the given size.
 */
public final class DefaultAllocator {

    private final int blockSize;

    public DefaultAllocator(int blockSize) { this.blockSize = blockSize; }

    public byte[] allocate() { return new byte[blockSize]; }
}
