// Stand-in for the Android support library's LayoutInflaterFactory.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface LayoutInflaterFactory {
	View onCreateView(View parent, String name, Context context, AttributeSet attrs);
}
