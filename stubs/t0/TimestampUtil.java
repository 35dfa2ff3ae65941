// Stand-in for ExoPlayer's (obfuscated) timestamp helper used in a message text.
package t0;

public final class TimestampUtil {

	/** Returns the timestamp unchanged after checking it is not negative. */
	public static long checkValid(long timeUs) {
		if (timeUs < 0) {
			throw new IllegalArgumentException("negative timestamp: " + timeUs);
		}
		return timeUs;
	}
}
