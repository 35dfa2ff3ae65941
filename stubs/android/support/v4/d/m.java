// Stand-in for the Android support library's Pair under its obfuscated name (fields a, b).
package android.support.v4.d;

public class m<F, S> {
	public final F a;
	public final S b;

	public m(F a, S b) {
		this.a = a;
		this.b = b;
	}
}
