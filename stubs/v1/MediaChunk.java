// Stand-in for ExoPlayer's (obfuscated) MediaChunk: the media time span of one chunk.
package v1;

public class MediaChunk {
	public final long startTimeUs;
	public final long endTimeUs;

	public MediaChunk(long startTimeUs, long endTimeUs) {
		this.startTimeUs = startTimeUs;
		this.endTimeUs = endTimeUs;
	}
}
