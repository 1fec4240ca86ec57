package com.pelredex.yun;

/** The tests' way to a logged-in user: a new phone registered through the app's own register screen. */
final class Users {
	private static int users;

	private Users() {
	}

	/** On the login screen: registers a new user; registering logs in and returns to a new home screen, whose upgrade prompt is declined. */
	static String register(Device d) {
		// The first call gives 13700000001; eight zero-padded digits keep the number eleven digits
		// long.
		String phone = String.format("137%08d", ++users);
		d.tap("phone_register_btn");
		d.type("phone_number_et", phone);
		d.tap("get_code_btn");
		// This reads the code for this phone, so it has to come after tapping get_code_btn.
		d.type("phone_code_et", Device.server().lastAuthCode(phone));
		d.type("user_name_et", "u" + phone);
		d.type("user_password_et", "123456");
		d.type("confirm_password_et", "123456");
		d.tap("submit_register_btn");
		d.tap("否");
		return phone;
	}
}
