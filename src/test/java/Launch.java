// Start the local app-server stand-in first with com.jallaren.server.AppServer.start() (stubs/); it listens on
// 127.0.0.1 and sets the system property "cm.server.url" (ServerConfig) to its address.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jallaren.cm.guard.GuardHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Host driver: starts the launcher activity under Robolectric, follows it to the screen it lands
 * on, prints that screen's visible texts and saves a PNG of it under target/launch/. Optional
 * steps come from -Dsteps="tap:Agree;type:ID=text;back;menu:Settings;wait:2000;sms:FROM=TEXT;ring:FROM",
 * each followed by a print and a picture. It does the phone's part: the services the app starts
 * run as Android runs them, an SMS or a call arrives as a phone delivers it.
 */
public class Launch
{
	public static void main(String[] args)
	{
		Result result = new JUnitCore().run(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println("launch failed: " + f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run
	{
		/** The open screens, the top first. */
		private final java.util.ArrayDeque<Screen> stack = new java.util.ArrayDeque<Screen>();
		private Activity current;
		/** Any activity: Robolectric keeps one list of started activities, read through it. */
		private Activity probe;
		private int shot;
		private boolean missing;
		private String lastToast;

		static class Screen
		{
			ActivityController<? extends Activity> controller;
			Intent intent;
			int requestCode;
			boolean resumed = true;
		}

		@Test
		public void launch() throws Exception
		{
			File[] old = new File("target/launch").listFiles();
			for (int i = 0; old != null && i < old.length; i++) old[i].delete();
			startServers();
			android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
			// the phone's part: its SMS, call log and contacts stores and its SMS sending service
			GuardHost.sms();
			GuardHost.callLog();
			GuardHost.contacts();
			GuardHost.smsService();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ComponentName launcher = app.getPackageManager().queryIntentActivities(main, 0).isEmpty() ? null
					: new ComponentName(app.getPackageName(), app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
			if (launcher == null) throw new IllegalStateException("no launcher activity in the manifest");
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = launcher;
			task.baseActivity = launcher;
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			start(main.setComponent(launcher), -1);
			settle(3000);
			report("start");
			String steps = System.getProperty("steps", "");
			for (String step : steps.split(";")) {
				step = step.trim();
				if (step.isEmpty()) continue;
				System.out.println("== step " + step);
				if (current == null) break;
				try {
					doStep(step);
				} catch (StepError e) {
					throw e;
				} catch (RuntimeException e) {
					crash(e);
				}
				settle(1500);
				report(step);
			}
		}

		private void startServers() throws Exception
		{
			Path stubs = Paths.get("stubs");
			if (!Files.isDirectory(stubs)) return;
			Pattern start = Pattern.compile("public static (synchronized )?\\w+ start\\(\\)");
			List<Path> files = new ArrayList<Path>();
			try (Stream<Path> walk = Files.walk(stubs)) {
				walk.filter(p -> p.toString().endsWith(".java")).forEach(files::add);
			}
			for (Path p : files) {
				String text = new String(Files.readAllBytes(p), "UTF-8");
				if (!text.startsWith("// Stand-in") || !start.matcher(text).find()) continue;
				String name = stubs.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.java$", "");
				Class<?> server;
				try {
					server = Class.forName(name);
				} catch (ClassNotFoundException e) {
					System.out.println("stand-in " + name + " is not in the build");
					continue;
				}
				Object port;
				try {
					port = server.getMethod("start").invoke(null);
				} catch (java.lang.reflect.InvocationTargetException e) {
					System.out.println("stand-in " + name + " did not start: " + e.getCause());
					continue;
				}
				System.out.println("started stand-in " + name + (port instanceof Integer ? " on port " + port : ""));
			}
		}

		private void start(Intent intent, int requestCode) throws Exception
		{
			Class<?> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				System.out.println("-> " + intent.getComponent().getClassName() + " (not in the build yet: it can't be shown)");
				missing = true;
				return;
			}
			System.out.println("-> " + cls.getName());
			Screen top = stack.peek();
			if (top != null && top.resumed) {
				top.controller.pause();
				if (!top.controller.get().isFinishing()) top.controller.stop();
				top.resumed = false;
			}
			Screen screen = new Screen();
			screen.intent = intent;
			screen.requestCode = requestCode;
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
			probe = c.get();
			// finish() in onCreate: Android destroys the screen without starting or resuming it
			screen.resumed = !c.create().get().isFinishing();
			screen.controller = screen.resumed ? c.start().postCreate(null).resume().visible() : c;
			stack.push(screen);
			current = probe = c.get();
			missing = false;
		}

		/** Closes finished screens; the one below the top comes back with the result it was waiting for. */
		private boolean closeFinished()
		{
			for (Screen s : stack.toArray(new Screen[0])) {
				if (!s.controller.get().isFinishing()) continue;
				boolean wasTop = s == stack.peek();
				if (s.resumed) s.controller.pause();
				(s.resumed ? s.controller.stop() : s.controller).destroy();
				stack.remove(s);
				Screen back = stack.peek();
				if (wasTop && back != null && !back.resumed) {
					back.controller.restart();
					if (s.requestCode >= 0) {
						shadowOf(back.controller.get()).receiveResult(s.intent, shadowOf(s.controller.get()).getResultCode(),
								shadowOf(s.controller.get()).getResultIntent());
					}
					back.controller.resume();
					back.resumed = true;
					System.out.println("<- " + back.controller.get().getClass().getName());
				}
				current = back == null ? null : back.controller.get();
				return true;
			}
			return false;
		}

		/** Runs the main looper and background work for a while, following every activity started or closed. */
		private void settle(long millis) throws Exception
		{
			long end = System.currentTimeMillis() + millis;
			do {
				try {
					shadowOf(Looper.getMainLooper()).idle();
					GuardHost.runServices(org.robolectric.RuntimeEnvironment.getApplication());
					ShadowActivity.IntentForResult next = probe == null ? null : shadowOf(probe).getNextStartedActivityForResult();
					if (next != null && next.intent.getComponent() != null) {
						start(next.intent, next.requestCode);
						end = System.currentTimeMillis() + millis;
					} else if (next != null) {
						System.out.println("-> outside the app: " + next.intent);
					} else if (!closeFinished()) {
						Thread.sleep(50);
					}
				} catch (RuntimeException e) {
					crash(e);
				}
			} while (System.currentTimeMillis() < end);
		}

		/** What Android does with an exception no one catches: the process ends and the app's handler reports it. */
		private void crash(RuntimeException e)
		{
			System.out.println("[crash] " + e);
			stack.clear();
			current = null;
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			if (handler != null) handler.uncaughtException(Thread.currentThread(), e);
		}

		private Dialog dialog()
		{
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() ? d : null;
		}

		private void report(String label) throws Exception
		{
			String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(lastToast)) System.out.println("[toast] " + toast);
			lastToast = toast;
			if (current == null) {
				System.out.println(missing ? "[no screen left: the one opened is not in the build]" : "[the app has ended]");
				return;
			}
			System.out.println("== screen " + current.getClass().getName());
			print(current.getWindow().getDecorView());
			save(current.getWindow().getDecorView(), label + "-" + current.getClass().getSimpleName());
			Dialog d = dialog();
			if (d != null) {
				System.out.println("== dialog");
				print(d.getWindow().getDecorView());
				save(d.getWindow().getDecorView(), label + "-dialog");
			}
		}

		private void print(View v) throws java.io.IOException
		{
			if (!v.isShown()) return;
			if (v instanceof WebView) {
				ShadowWebViewText.print((WebView) v);
			} else if (v instanceof TextView) {
				CharSequence t = ((TextView) v).getText();
				if (t != null && t.toString().trim().length() > 0) System.out.println((v instanceof EditText ? "[field] " : "") + t);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
			}
		}

		private void save(View v, String label) throws Exception
		{
			if (v.getWidth() <= 0 || v.getHeight() <= 0) return;
			Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bmp));
			File dir = new File("target/launch");
			dir.mkdirs();
			File f = new File(dir, String.format("%02d-%s.png", shot++, label.replaceAll("[^A-Za-z0-9_-]", "_")));
			try (FileOutputStream out = new FileOutputStream(f)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + f.getPath());
		}

		private View find(View v, String text)
		{
			if (!v.isShown()) return null;
			if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
			if (v.getContentDescription() != null && text.equals(v.getContentDescription().toString())) return v;
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					View found = find(((ViewGroup) v).getChildAt(i), text);
					if (found != null) return found;
				}
			}
			return null;
		}

		private void doStep(String step) throws ReflectiveOperationException
		{
			int colon = step.indexOf(':');
			String kind = colon < 0 ? step : step.substring(0, colon);
			String arg = colon < 0 ? "" : step.substring(colon + 1);
			Dialog d = dialog();
			View root = d != null ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
			if (kind.equals("tap")) {
				View v = find(root, arg);
				if (v == null && d != null) v = find(current.getWindow().getDecorView(), arg);
				if (v == null) throw new StepError("nothing shows the text " + arg);
				View row = v;
				while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
				if (!v.isClickable() && row.getParent() instanceof android.widget.AdapterView) {
					android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
					int pos = list.getPositionForView(row);
					list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
					return;
				}
				while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
				v.performClick();
			} else if (kind.equals("type")) {
				String id = arg.substring(0, arg.indexOf('='));
				int res = current.getResources().getIdentifier(id, "id", current.getPackageName());
				View v = root.findViewById(res);
				if (v == null) v = current.findViewById(res);
				if (!(v instanceof TextView)) throw new StepError("no field " + id);
				((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
			} else if (kind.equals("back")) {
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
					if (d != null) d.dispatchKeyEvent(key);
					else current.dispatchKeyEvent(key);
				}
				// back on a tab's page closes its tab screen, as the platform's finishFromChild does
				if (d == null && current instanceof android.app.ActivityGroup && !current.isFinishing() && dialog() == null) current.finish();
			} else if (kind.equals("menu")) {
				RoboMenu menu = new RoboMenu(current);
				current.onCreateOptionsMenu(menu);
				current.onPrepareOptionsMenu(menu);
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					if (arg.equals(String.valueOf(item.getTitle()))) {
						current.onOptionsItemSelected(item);
						return;
					}
				}
				throw new StepError("no menu item " + arg);
			} else if (kind.equals("sms")) {
				GuardHost.receiveSms(org.robolectric.RuntimeEnvironment.getApplication(), arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (kind.equals("ring")) {
				GuardHost.ring(org.robolectric.RuntimeEnvironment.getApplication(), arg);
			} else if (kind.equals("contact")) {
				GuardHost.addContact(org.robolectric.RuntimeEnvironment.getApplication(), arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (kind.equals("uncontact")) {
				GuardHost.removeContact(org.robolectric.RuntimeEnvironment.getApplication(), arg);
			} else if (!kind.equals("wait")) {
				throw new StepError("unknown step " + step);
			}
		}
	}

	/** A step the screen can't take (no such text, field or menu item). */
	static class StepError extends RuntimeException
	{
		StepError(String message)
		{
			super(message);
		}
	}

	/** The text a WebView was given, without its markup. */
	static class ShadowWebViewText
	{
		static void print(WebView v) throws java.io.IOException
		{
			org.robolectric.shadows.ShadowWebView.LoadData data = shadowOf(v).getLastLoadData();
			String url = shadowOf(v).getLastLoadedUrl(), html = data == null ? null : data.data;
			// a page from the app's files is read as the web engine would read it
			if (html == null && url != null && url.startsWith("file://")) html = new String(Files.readAllBytes(Paths.get(url.substring(7))), "UTF-8");
			if (html == null) return;
			Matcher m = Pattern.compile("<(h\\d|p)>(.*?)</\\1>", Pattern.DOTALL).matcher(html);
			while (m.find()) System.out.println("[web] " + m.group(2).replaceAll("<[^>]+>", "").trim());
		}
	}
}
