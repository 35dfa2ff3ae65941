/*
 * An IOException raised when a sample's timestamp is rejected while reading a media chunk. It
 * keeps the chunk, the last accepted sample time and the rejected time in public mutable fields,
 * and its message names the rejected time alongside the chunk's start and end times.
 */
package com.google.android.exoplayer2.source.hls;

import java.io.IOException;

import t0.TimestampUtil;

import v1.MediaChunk;

final class UnexpectedSampleTimestampException extends IOException {

    public long lastAcceptedSampleTimeUs;
    public MediaChunk mediaChunk;
    public long rejectedSampleTimeUs;

    /**
     * @param lastAcceptedSampleTimeUs The last accepted sample timestamp.
     * @param rejectedSampleTimeUs The rejected sample timestamp.
     */
    public UnexpectedSampleTimestampException(
            MediaChunk mediaChunk, long lastAcceptedSampleTimeUs, long rejectedSampleTimeUs) {
        // mediaChunk must be non-null, because its start and end times are read while building the
        // message, before any field is assigned.
        super(
                "Unexpected sample timestamp: "
                        + TimestampUtil.checkValid(rejectedSampleTimeUs)
                        + " in chunk ["
                        + mediaChunk.startTimeUs
                        + ", "
                        + mediaChunk.endTimeUs
                        + "]");
        this.mediaChunk = mediaChunk;
        this.lastAcceptedSampleTimeUs = lastAcceptedSampleTimeUs;
        this.rejectedSampleTimeUs = rejectedSampleTimeUs;
    }
}
