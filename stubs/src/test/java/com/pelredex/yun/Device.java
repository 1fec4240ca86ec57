/*
 * The start: a stand-in for the phone and the hand that uses it. It starts the backend stand-in on
 * loopback, points the app's settings at it, launches SplashActivity under Robolectric and then
 * reads one command a line from standard input (see README), printing the screen after each.
 * Tests drive the app through the same methods.
 */
package com.pelredex.yun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galhttprequest.GalHttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pelredex.yun.app.activity.SplashActivity;
import com.pelredex.yun.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(Device.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	/** The activities on the back stack, the top last, with the request code each was started for. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Requests to other apps (camera, gallery, crop, dialer, browser...), the last one answerable by photo. */
	public IntentForResult outside;
	public boolean exited;
	private int toasts;

	/** Turns the app's System.exit into a SecurityException while a key is being handled. */
	@SuppressWarnings("removal")
	static class Exit extends SecurityManager {
		static volatile boolean armed;

		static {
			System.setSecurityManager(new Exit());
		}

		@Override
		public void checkPermission(java.security.Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			if (armed) {
				throw new SecurityException("the app called System.exit(" + status + ")");
			}
		}
	}

	/** Robolectric with the backend stand-in started first (the app reads its address at start) and shared with the app. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
			StandInServer.shared();
		}

		/** Each test finds the backend as its seed data has it, so that no test depends on another. */
		@Override
		protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
			StandInServer.shared().reset();
			super.beforeTest(sandbox, method, bootstrappedMethod);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("com.pelredex.yun.server").build();
		}

		/** The real TabHost: Robolectric's shadow of it puts no indicator in the TabWidget and switches no content. */
		@Override
		protected Class<?>[] getExtraShadows(FrameworkMethod method) {
			List<Class<?>> shadows = new ArrayList<>(List.of(super.getExtraShadows(method)));
			shadows.add(RealTabHost.class);
			shadows.add(RealTabSpec.class);
			return shadows.toArray(new Class<?>[0]);
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	public static StandInServer server() {
		return StandInServer.shared();
	}

	/** Launches the launcher activity and lets the splash move on to the home screen. */
	public static Device start() {
		Device device = new Device();
		// the phone has its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: the app's once-a-process state starts afresh (Robolectric keeps static fields from test to test)
		MstoreApplication.listCache = 0;
		MstoreApplication.mBMapManger = null;
		// a finger works the screen: touch mode, so no list holds a selection (that scrolls it to the selected row)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
		device.wait(4);
		return device;
	}

	@Test
	public void run() throws Exception {
		Device device = start();
		System.out.println(device.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!device.exited && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				device.command(line);
			} catch (Throwable e) {
				System.out.println("! " + e);
			}
			System.out.println(device.exited ? "the app has exited" : device.screen());
		}
	}

	public void command(String line) throws Exception {
		String[] words = line.split(" ", 3);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "screen":
			settle();
			break;
		case "tap":
			tap(line.substring(4));
			break;
		case "item":
			item(arg, Integer.parseInt(words[2]));
			break;
		case "type":
			type(arg, words.length > 2 ? words[2] : "");
			break;
		case "back":
			key(KeyEvent.KEYCODE_BACK);
			break;
		case "menu":
			key(KeyEvent.KEYCODE_MENU);
			break;
		case "photo":
			photo(new File(arg));
			break;
		case "shot":
			shot(new File(arg));
			break;
		case "wait":
			wait((int) Double.parseDouble(arg));
			break;
		case "scroll":
			scroll(arg);
			break;
		case "pull":
			pull(arg);
			break;
		case "swipe":
			swipe(arg);
			break;
		case "shop":
			shop(arg, Integer.parseInt(words[2]));
			break;
		default:
			System.out.println("commands: screen, tap NAME, item LIST N, type NAME TEXT, back, menu, photo FILE, shot FILE.png, wait SECONDS,"
					+ " scroll NAME, pull NAME, swipe up|down|left|right, shop ORDERNO STATE");
		}
	}

	public Activity activity() {
		return stack.get(stack.size() - 1).get();
	}

	public void launch(Intent intent, int requestCode) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.add(Robolectric.buildActivity(type, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows what the app did: started activities and services, finished activities, results. */
	private boolean follow() {
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		for (int i = stack.size() - 1; i >= 0; i--) {
			IntentForResult next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
			if (next == null) {
				continue;
			}
			changed = true;
			if (next.intent.getComponent() != null && app.getPackageName().equals(next.intent.getComponent().getPackageName())) {
				launch(next.intent, next.requestCode);
			} else {
				outside = next;
				System.out.println("  (to another app: " + next.intent + ")");
			}
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			changed = true;
			try {
				Service started = (Service) Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().get();
				started.onStartCommand(service, 0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing()) {
				continue;
			}
			changed = true;
			boolean top = i == stack.size() - 1;
			ActivityController<? extends Activity> gone = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			if (top) {
				gone.pause().stop();
			}
			gone.destroy();
			if (stack.isEmpty()) {
				exited = true;
				return true;
			}
			if (top) {
				Activity parent = activity();
				if (requestCode >= 0) {
					shadowOf(parent).receiveResult(gone.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				stack.get(stack.size() - 1).restart().resume();
			}
		}
		return changed;
	}

	/**
	 * Lets the main looper, timers and background requests settle: app time moves on (at most a few
	 * seconds) only while no request is under way, and the screen must stay the same for a while.
	 */
	public void settle() {
		String last = "";
		int still = 0;
		long end = System.nanoTime() + 30_000_000_000L;
		for (int steps = 0; steps < 60 && (still < 6 || GalHttpRequest.running() > 0) && !exited && System.nanoTime() < end;) {
			if (GalHttpRequest.running() > 0) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				steps++;
			}
			sleep(30);
			String now = follow() ? "" : describe();
			still = now.equals(last) ? still + 1 : 0;
			last = now;
		}
	}

	/** Lets SECONDS of app time pass. */
	public void wait(int seconds) {
		for (int i = 0; i < seconds * 10 && !exited; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// the app also reads the real clock (System.currentTimeMillis), so real time passes too
			sleep(100);
			follow();
		}
		settle();
	}

	/** Waits up to 5 s for each running thread whose class name matches CLASSNAMES (a regular expression); false if one lives on. */
	public static boolean threadsEnd(String classNames) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().matches(classNames)) {
				t.join(5000);
				if (t.isAlive()) {
					return false;
				}
			}
		}
		return true;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The windows on screen, the top last: the activity, a popup, the dialogs; labels get each one's name. */
	private List<View> windows(List<String> labels) {
		List<View> roots = new ArrayList<>();
		roots.add(activity().getWindow().getDecorView());
		labels.add("[" + activity().getClass().getSimpleName() + "]");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView().getRootView());
			labels.add("[popup]");
		}
		// a copy: the app may show a dialog from a thread of its own meanwhile
		for (Dialog dialog : ShadowDialog.getShownDialogs().toArray(new Dialog[0])) {
			if (dialog.isShowing() && owner(dialog.getContext()) == activity()) {
				roots.add(dialog.getWindow().getDecorView());
				labels.add("[dialog]");
			}
		}
		return roots;
	}

	/** The activity a dialog's context belongs to: its window shows only over that activity. */
	private static Context owner(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	private List<View> windows() {
		return windows(new ArrayList<String>());
	}

	private String describe() {
		StringBuilder out = new StringBuilder();
		List<String> labels = new ArrayList<>();
		List<View> roots = windows(labels);
		for (int w = 0; w < roots.size(); w++) {
			out.append(labels.get(w)).append('\n');
			describe(roots.get(w), 1, out);
		}
		return out.toString();
	}

	private void describe(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = name(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		boolean shown = name != null || !text.isEmpty();
		if (shown) {
			out.append("  ".repeat(depth - 1)).append(name == null ? "-" : name).append(' ').append(view.getClass().getSimpleName());
			if (!text.isEmpty()) {
				out.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			if (view instanceof TextView && ((TextView) view).getError() != null) {
				out.append(" error \"").append(((TextView) view).getError()).append('"');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), shown ? depth + 1 : depth, out);
			}
		}
	}

	private static String name(View view) {
		if (view.getId() == View.NO_ID || view.getId() < 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The screen as the device prints it, with the latest toast if one was shown since the last look. */
	public String screen() {
		settle();
		StringBuilder out = new StringBuilder(describe());
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	/** A visible view by its id name or its text, the top window first; NAME#K takes the K-th match. */
	public View find(String name) {
		int k = 1;
		int hash = name.lastIndexOf('#');
		if (hash > 0) {
			k = Integer.parseInt(name.substring(hash + 1));
			name = name.substring(0, hash);
		}
		List<View> roots = windows();
		for (int w = roots.size() - 1; w >= 0; w--) {
			List<View> found = new ArrayList<>();
			find(roots.get(w), name, found);
			if (found.size() >= k) {
				return found.get(k - 1);
			}
		}
		throw new IllegalArgumentException("no view " + name + " on screen");
	}

	private static void find(View view, String name, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (name.equals(name(view)) || (view instanceof TextView && name.equals(((TextView) view).getText().toString()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), name, found);
			}
		}
	}

	public void tap(String name) {
		View view = find(name);
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		(target.isClickable() ? target : view).performClick();
		settle();
	}

	/** The list or grid NAME (inside its pull-to-refresh frame, if it has one). */
	public AbsListView list(String name) {
		View view = find(name);
		return (AbsListView) (view instanceof PullToRefreshAdapterViewBase ? ((PullToRefreshAdapterViewBase<?>) view).getRefreshableView() : view);
	}

	/** Row N (from 0, after any header rows) of a list or grid. */
	public void item(String name, int n) {
		AbsListView list = list(name);
		int position = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(position, null, list);
		}
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		settle();
	}

	/** Types TEXT into a text field, or sets a time picker to TEXT (HH:MM). */
	public void type(String name, String text) {
		View view = find(name);
		if (view instanceof TimePicker) {
			String[] time = text.split(":");
			((TimePicker) view).setHour(Integer.parseInt(time[0]));
			((TimePicker) view).setMinute(Integer.parseInt(time[1]));
		} else {
			((EditText) view).setText(text);
		}
		settle();
	}

	/** A finger flings the list or grid NAME to its last row. */
	public void scroll(String name) {
		AbsListView list = list(name);
		list.smoothScrollToPosition(list.getCount() - 1);
		settle();
	}

	/** A finger pulls the pull-to-refresh list NAME down from its top and lets go. */
	public void pull(String name) {
		drag(find(name)::dispatchTouchEvent, 100, 10, 100, 410);
		settle();
	}

	/** A finger drags across the middle of the screen, up, down, left or right; the activity dispatches it. */
	public void swipe(String direction) {
		View screen = activity().getWindow().getDecorView();
		int x = screen.getWidth() / 2, y = screen.getHeight() / 2;
		int dx = direction.equals("left") ? -x / 2 : direction.equals("right") ? x / 2 : 0;
		int dy = direction.equals("up") ? -y / 2 : direction.equals("down") ? y / 2 : 0;
		drag(activity()::dispatchTouchEvent, x - dx, y - dy, x + dx, y + dy);
		settle();
	}

	/** Down at (x0, y0), ten moves to (x1, y1) within 200 ms, up there. */
	private static void drag(Predicate<MotionEvent> to, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		to.test(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			to.test(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		to.test(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The shop moves the order shown under ORDERNO to STATE (1..11). */
	public void shop(String orderNo, int state) {
		boolean moved = server().setOrderState(server().orderId(orderNo), state);
		System.out.println("  (the shop " + (moved ? "moved order " + orderNo + " to state " + state : "could not move order " + orderNo) + ")");
		settle();
	}

	public void key(int keyCode) {
		Activity activity = activity();
		Dialog top = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs().toArray(new Dialog[0])) {
			if (dialog.isShowing() && owner(dialog.getContext()) == activity) {
				top = dialog;
			}
		}
		if (top != null && keyCode == KeyEvent.KEYCODE_BACK) {
			top.onBackPressed();
		} else {
			// the app ends its process with System.exit on the second Back: that ends this run instead
			Exit.armed = true;
			try {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			} catch (SecurityException e) {
				exited = true;
				return;
			} finally {
				Exit.armed = false;
			}
		}
		settle();
	}

	/** Answers the pending camera, gallery or crop request with the picture in FILE. */
	public void photo(File file) throws Exception {
		if (outside == null) {
			throw new IllegalStateException("no camera, gallery or crop request is pending");
		}
		Intent request = outside.intent;
		Intent result = new Intent();
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			Files.copy(file.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} else if (Intent.ACTION_PICK.equals(request.getAction()) || Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
			result.setData(Uri.fromFile(file));
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			int width = request.getIntExtra("outputX", bitmap.getWidth());
			int height = request.getIntExtra("outputY", bitmap.getHeight());
			result.putExtra("data", Bitmap.createScaledBitmap(bitmap, width, height, true));
		}
		Activity activity = activity();
		outside = null;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		settle();
	}

	/** Draws the screen (the activity and any dialog on it) into a PNG file. */
	public void shot(File file) throws Exception {
		settle();
		List<View> roots = windows();
		View base = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			canvas.save();
			canvas.translate((base.getWidth() - root.getWidth()) / 2f, root == base ? 0 : (base.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (picture written to " + file + ")");
	}
}
