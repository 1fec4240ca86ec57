/*
 * Robolectric tests that drive the app through a Device helper, tapping and typing by view id or
 * text and checking the screen dump, toasts and saved preferences. Most tests register a fresh
 * user through the right-hand menu and read the SMS code from the test server. They then exercise
 * login, logout, password recovery and change, phone binding and changing, or avatar upload.
 * restartLoggedOut clears the stored user and starts the app again, so a later login shows what
 * the server kept.
 */
package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs: register, login, password, phone, account page, avatar. */
@RunWith(Device.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/** A phone number (and user name) no earlier test of the run has used. */
	private static String fresh() {
		// Microseconds, last eight digits, zero-padded: a value ending in 1234 gives 13900001234,
		// an 11-digit number.
		return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** Starts the app and declines the upgrade prompt. */
	private static Device start() {
		Device d = Device.start();
		d.tap("否");
		return d;
	}

	/** The screen, checked to show each of parts. */
	private static String see(Device d, String... parts) {
		String s = d.screen();
		for (String part : parts) {
			// The failure message carries the whole screen dump.
			assertTrue(part + " not on\n" + s, s.contains(part));
		}
		return s;
	}

	/** From the home screen to the login screen through the right-hand menu; the menu stays open behind. */
	private static void toLogin(Device d) {
		d.key(KeyEvent.KEYCODE_MENU);
		d.tap("no_login_layout");
	}

	/** Registers from the home screen through the right-hand menu; ends logged in on a new home screen, its upgrade prompt declined. */
	private static void register(Device d, String name, String tel, String pwd) {
		toLogin(d);
		d.tap("phone_register_btn");
		d.type("phone_number_et", tel);
		d.tap("get_code_btn");
		// The code is read back from the test server.
		d.type("phone_code_et", Device.server().lastAuthCode(tel));
		d.type("user_name_et", name);
		d.type("user_password_et", pwd);
		d.type("confirm_password_et", pwd);
		d.tap("submit_register_btn");
		d.tap("否");
	}

	/** Forgets the logged-in user as the app does on exit for a user not remembered, and starts the app again. */
	private static Device restartLoggedOut() {
		// Clears the preferences file named by UserBO.TAG, so the app starts with no user stored.
		RuntimeEnvironment.getApplication().getSharedPreferences(UserBO.TAG, 0).edit().clear().commit();
		return start();
	}

	/** A new user with password "pw", registered and then forgotten by the app, which starts again. */
	private static Device registered(String name, String tel) {
		register(start(), name, tel, "pw");
		return restartLoggedOut();
	}

	/** From the home screen: the login screen, then account and password. */
	private static void login(Device d, String name, String pwd) {
		toLogin(d);
		d.type("login_name_et", name);
		d.type("pass_word_et", pwd);
		d.tap("login_btn");
	}

	@Test
	public void registerRefusesAMismatchThenLogsIn() {
		String tel = fresh(), name = "reg" + tel;
		Device d = start();
		toLogin(d);
		d.tap("phone_register_btn");
		d.tap("registerProtocolTv");
		// The agreement link opens its own screen; back returns to the form.
		see(d, "[UserAgreementActivity]", "\"用户协议\"");
		d.key(KeyEvent.KEYCODE_BACK);

		d.type("phone_number_et", tel);
		d.tap("get_code_btn");
		see(d, "[toast] 验证码已发送到" + tel);
		// A second tap while the countdown runs; two seconds later the button shows a count in the
		// fifties.
		d.tap("get_code_btn");
		d.wait(2);
		assertTrue(d.screen().matches("(?s).*get_code_btn Button \"5\\d秒\".*"));
		d.type("phone_code_et", Device.server().lastAuthCode(tel));
		d.type("user_name_et", name);
		d.type("user_password_et", "pw1");
		d.type("confirm_password_et", "pw2");
		d.tap("submit_register_btn");
		// Differing passwords keep the form open and show a toast.
		see(d, "[UserRegisterActivity]", "[toast] 两次密码不一！");

		d.type("confirm_password_et", "pw1");
		d.tap("submit_register_btn");
		see(d, "[HomeActivity]", "[toast] 注册成功");
		d.tap("否");
		d.key(KeyEvent.KEYCODE_MENU);
		see(d, "user_name_tv TextView \"" + name + "\"", "user_tel_tv TextView \"" + tel + "\"");
	}

	/** A register reply that carries no message is still a success. */
	@Test
	public void registerAcceptedWithoutAMessage() {
		Device d = start();
		// Only the next doUserRegister reply is replaced, with a body holding resultId 1 and
		// nothing else.
		Device.server().replyOnce("doUserRegister", "{\"resultId\":1}");
		register(d, "nomsg", fresh(), "pw");
		see(d, "[HomeActivity]");
	}

	@Test
	public void registerRefusesAnEmptyFieldACodeNotSentAndATakenPhone() {
		String tel = fresh();
		// Registering first makes tel a taken number for the last step.
		Device d = registered("a" + tel, tel);
		toLogin(d);
		d.tap("phone_register_btn");
		d.type("phone_number_et", fresh());
		// Submitting with no code sets an error on the code field.
		d.tap("submit_register_btn");
		assertEquals("请输入验证码", ((EditText) d.find("phone_code_et")).getError().toString());
		// The server rejects a code it never sent.
		d.type("phone_code_et", "000000");
		d.type("user_name_et", "b" + tel);
		d.type("user_password_et", "pw");
		d.type("confirm_password_et", "pw");
		d.tap("submit_register_btn");
		see(d, "[UserRegisterActivity]", "[toast] 验证码错误");
		d.type("phone_number_et", tel);
		d.tap("submit_register_btn");
		see(d, "[UserRegisterActivity]", "[toast] 该手机号已被注册");
	}

	@Test
	public void logOutAndLogInAgain() {
		String tel = fresh(), name = "in" + tel;
		Device d = registered(name, tel);
		d.key(KeyEvent.KEYCODE_MENU);
		see(d, "您还没有登录");
		d.tap("no_login_layout");
		((CheckBox) d.find("auto_login")).setChecked(false);
		d.type("login_name_et", name);
		d.type("pass_word_et", "pw");
		d.tap("login_btn");
		see(d, "[HomeActivity]", "user_name_tv TextView \"" + name + "\"", "user_tel_tv TextView \"" + tel + "\"");
		// A session key is stored even without the auto-login box.
		assertFalse(SharedPreferencesUtils.getUserBo(d.activity()).seesionKey.isEmpty());
		// without the auto-login box the password is not kept
		assertEquals("", SharedPreferencesUtils.getUserBo(d.activity()).userPwd);

		// without the auto-login box, leaving the app forgets the user
		d.key(KeyEvent.KEYCODE_MENU);
		// Back twice with the menu open leaves the app.
		d.key(KeyEvent.KEYCODE_BACK);
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.exited);
		// Checked on the application context after the app has exited.
		assertFalse(SharedPreferencesUtils.isLogined(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Device d = start();
		// nophone is a seeded account; a wrong password gets the server's message as a toast.
		login(d, "nophone", "wrong");
		see(d, "[UserLoginActivity]", "[toast] 用户名或密码错误");
		assertFalse(SharedPreferencesUtils.isLogined(d.activity()));
		d.tap("clear_iv");
		// After clear_iv, both fields show no text in the dump.
		see(d, "login_name_et EditText\n", "pass_word_et EditText\n");
	}

	@Test
	public void findPasswordThenLogInWithTheNewOne() {
		// the seed's user who registered earlier with a phone
		Device d = start();
		toLogin(d);
		d.tap("find_password_tv");
		d.type("user_name_et", "withphone");
		d.type("user_tel_et", "13000000000");
		d.tap("confirm_btn");
		// A phone that does not match the user is refused on the same screen.
		see(d, "[FindPasswordActivity]", "[toast] 用户名与手机号不匹配");

		d.type("user_tel_et", "13900000001");
		d.tap("confirm_btn");
		String s = see(d, "[UserLoginActivity]");
		// The new password is taken from the digits in the toast and used to log in.
		Matcher m = Pattern.compile("\\[toast\\] 新密码(\\d+)已发送到您的手机").matcher(s);
		assertTrue(s, m.find());
		d.type("login_name_et", "withphone");
		d.type("pass_word_et", m.group(1));
		d.tap("login_btn");
		assertTrue(SharedPreferencesUtils.isLogined(d.activity()));
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		String tel = fresh(), name = "cp" + tel;
		Device d = start();
		register(d, name, tel, "old");
		d.key(KeyEvent.KEYCODE_MENU);
		d.tap("login_info_layout");
		see(d, "[UserManageActivity]", name, tel);
		d.tap("修改密码");
		d.type("old_password_et", "bad");
		d.type("new_password_et", "new");
		d.type("confirm_password_et", "new");
		d.tap("confirm_btn");
		see(d, "[ChangePasswordActivity]", "[toast] 原密码错误");
		d.type("old_password_et", "old");
		d.type("new_password_et", "new");
		d.type("confirm_password_et", "neu");
		d.tap("confirm_btn");
		see(d, "[toast] 两次输入的密码不一致，请重新输入");
		d.type("new_password_et", "new");
		d.type("confirm_password_et", "new");
		d.tap("confirm_btn");
		see(d, "[UserManageActivity]", "[toast] 密码修改成功");

		d = restartLoggedOut();
		// After the change, the old password fails and the new one works.
		login(d, name, "old");
		see(d, "[toast] 用户名或密码错误");
		d.type("pass_word_et", "new");
		d.tap("login_btn");
		assertTrue(SharedPreferencesUtils.isLogined(d.activity()));
	}

	@Test
	public void bindAPhone() {
		String tel = fresh();
		Device d = start();
		login(d, "nophone", "123456");
		// Opens item 8 of the user centre grid.
		d.item("ucenter_model_gv", 8);
		d.tap("user_management_layout");
		d.tap("绑定手机");
		see(d, "[PhoneBindingActivity]", "user_name_tv TextView \"nophone\"");
		d.type("phone_number_et", tel);
		d.tap("get_code_btn");
		d.type("phone_code_et", Device.server().lastAuthCode(tel));
		d.tap("confirm_btn");
		see(d, "[UserManageActivity]", "[toast] 手机绑定成功", "user_tel_tv TextView \"" + tel + "\"", "更换手机");

		d = restartLoggedOut();
		login(d, "nophone", "123456");
		// The bound phone comes back from the server on a fresh login.
		assertEquals(tel, SharedPreferencesUtils.getUserBo(d.activity()).userTel);
	}

	@Test
	public void changeThePhone() {
		String tel = fresh(), name = "ph" + tel, tel2 = fresh();
		Device d = start();
		register(d, name, tel, "pw");
		d.key(KeyEvent.KEYCODE_MENU);
		d.tap("login_info_layout");
		d.tap("更换手机");
		// The old phone gets its own code first, then the new phone gets another.
		d.type("phone_number_et", tel);
		d.tap("old_phone_code_btn");
		d.type("old_phone_code_et", Device.server().lastAuthCode(tel));
		d.type("new_tel_et", tel2);
		d.tap("new_get_code_btn");
		d.type("new_phone_code_et", Device.server().lastAuthCode(tel2));
		d.tap("confirm_btn");
		see(d, "[UserManageActivity]", "[toast] 绑定手机号更换成功!", "user_tel_tv TextView \"" + tel2 + "\"");

		d = restartLoggedOut();
		login(d, name, "pw");
		see(d, "user_tel_tv TextView \"" + tel2 + "\"");
	}

	@Test
	public void uploadAnAvatar() throws Exception {
		String tel = fresh();
		Device d = start();
		register(d, "av" + tel, tel, "pw");
		// A 40 by 40 solid red PNG on disk, fed back as both the camera result and the crop
		// result.
		File png = File.createTempFile("avatar", ".png");
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		d.key(KeyEvent.KEYCODE_MENU);
		d.tap("person_iv");
		see(d, "您确定要更换头像么？");
		d.tap("手机拍照");
		// Choosing the camera sends a capture intent out; d.photo answers it with the file.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, d.outside.intent.getAction());
		d.photo(png);
		// The app then asks for a crop, which is answered with the same file.
		assertEquals("com.android.camera.action.CROP", d.outside.intent.getAction());
		d.photo(png);
		see(d, "[toast] 头像上传成功");

		assertRound((ImageView) d.find("person_iv"));
		// back from another screen the menu shows it again from the saved file
		d.tap("login_info_layout");
		d.key(KeyEvent.KEYCODE_BACK);
		assertRound((ImageView) d.find("person_iv"));
		int uid = SharedPreferencesUtils.getUserBo(d.activity()).userId;
		// The server serves the upload as a JPEG at a path built from the user id.
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server().getBaseUrl() + "/img/avatar/" + uid + ".jpg").openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/jpeg", c.getContentType());
	}

	/** The red picture, with its corners cut round. */
	private static void assertRound(ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// A rounded image leaves the top-left pixel fully transparent, while the centre stays
		// opaque red.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}
}
