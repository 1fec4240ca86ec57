/*
 * Starts the app afresh in each test through Device, run by Device.Runner, and checks what a user
 * meets first: the home screen's address and store list, the splash image saved for the next
 * launch, the upgrade prompt, the load thread, the commission lists, the menu and Back. Most tests
 * decline the upgrade prompt with 否 before anything else. Assertions search the text dump from
 * screen() and pass it as the failure message.
 */
package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelredex.yun.app.activity.CommissionListActivity;
import com.pelredex.yun.app.activity.HomeActivity;
import com.pelredex.yun.app.activity.SplashActivity;
import com.pelredex.yun.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start: splash, home screen with nearby stores, the upgrade prompt, the menu, Back. */
@RunWith(Device.Runner.class)
public class HomeTest {

	@Test
	public void launchShowsHomeWithNearbyStores() {
		Device d = Device.start();
		assertTrue(d.activity() instanceof HomeActivity);
		String screen = d.screen();
		assertTrue(screen, screen.contains("当前地址：北京市东城区东长安街"));
		// the nearest convenience store of the seed comes first
		assertTrue(screen, screen.contains("storename_tv TextView \"云店便利(王府井店)\""));
	}

	@Test
	public void welcomeImageIsSavedAndShownByTheNextSplash() {
		Device d = Device.start();
		String path = SharedPreferencesUtils.getImagePath(d.activity());
		assertNotNull(path);
		assertTrue(new File(path).isFile());
		// The splash is launched a second time, after the first start has stored an image path in
		// shared preferences, so it can read that path.
		d.launch(new Intent(d.activity(), SplashActivity.class), -1);
		ImageView splash = (ImageView) d.find("splash_bg_layout");
		assertTrue(splash.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void upgradePromptClosesOnNo() {
		Device d = Device.start();
		assertTrue(d.screen().contains("发现新版本云店 1.1，是否升级？"));
		d.tap("否");
		assertFalse(d.screen().contains("[dialog]"));
		assertTrue(d.activity() instanceof HomeActivity);
	}

	@Test
	public void loadThreadEndsOnceThePromptIsClosed() throws Exception {
		Device d = Device.start();
		// loadThread is private, so it is read by reflection, and it is read before 否 is tapped so
		// the test holds the thread that closing the prompt should end.
		java.lang.reflect.Field field = HomeActivity.class.getDeclaredField("loadThread");
		field.setAccessible(true);
		Thread load = (Thread) field.get(d.activity());
		d.tap("否");
		// join waits at most five seconds, so a thread that never ends fails the isAlive check
		// instead of hanging the test.
		load.join(5000);
		assertFalse(load.isAlive());
	}

	@Test
	public void commissionListsAreFilledWithoutACrash() {
		Device d = Device.start();
		d.tap("否");
		// on a phone an exception in any of the app's threads ends the app
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The previous handler is kept and restored in the finally block even if starting the
		// screen throws; otherwise later tests would keep collecting into this list.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			d.activity().startActivity(new Intent(d.activity(), CommissionListActivity.class));
			// The wait gives the screen's background work time to run, so any exception it throws
			// reaches the handler before the handler is restored.
			d.wait(1);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
		for (String name : new String[] { "commission_lv", "make_money_lv" }) {
			ListView list = (ListView) d.find(name);
			assertEquals(10, list.getAdapter().getCount());
			// A positive height shows that each list was sized for its rows and not left at zero
			// height.
			assertTrue(name, list.getLayoutParams().height > 0);
		}
	}

	@Test
	public void menuOpensAndCloses() {
		Device d = Device.start();
		d.tap("否");
		// center_btn opens the menu with its logged-out text; each MENU key then toggles it, first
		// closed and then open again.
		d.tap("center_btn");
		assertTrue(d.screen().contains("您还没有登录"));
		d.key(KeyEvent.KEYCODE_MENU);
		assertFalse(d.screen().contains("您还没有登录"));
		d.key(KeyEvent.KEYCODE_MENU);
		assertTrue(d.screen().contains("您还没有登录"));
		// Back first closes the menu, and the app stays
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(d.screen().contains("您还没有登录"));
		assertFalse(d.exited);
	}

	@Test
	public void backLeavesSearchThenExitsOnlyTwiceWithinTwoSeconds() {
		Device d = Device.start();
		d.tap("否");
		d.tap("search_btn");
		assertTrue(d.screen().contains("search_et"));
		d.key(KeyEvent.KEYCODE_BACK);
		String screen = d.screen();
		assertFalse(screen.contains("search_et"));
		assertTrue(screen.contains("category_txt"));

		// The first Back shows the toast. Three seconds is longer than the two-second window, so
		// the next press counts as a first press again and the app stays; the press right after it
		// exits.
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.screen().contains("[toast] 再按一次退出掌上便利"));
		d.wait(3);
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(d.exited);
		// The activity is kept before the final press so that isFinishing can still be asked of it
		// after the exit.
		HomeActivity home = (HomeActivity) d.activity();
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.exited);
		assertTrue(home.isFinishing());
	}
}
