/*
 * Robolectric tests drive the product scanner through the Device helper. Each test starts on the
 * scan tab and reaches a product page by typing a code or by photographing a generated EAN-13
 * picture. It then checks the screen text, the current activity and, for corrections, what the
 * server logged. Pictures are real PNG files drawn pixel by pixel from a ZXing bit matrix, so the
 * capture screen has an actual image to decode. Server log sizes are read before an action, so
 * only entries added afterwards are compared.
 */
package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.pelredex.yun.app.activity.CaptureActivity;
import com.pelredex.yun.app.activity.ProductInfoActivity;
import com.pelredex.yun.app.activity.WebViewBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Scanning a product (typed or photographed barcode), its info, the book page and the product correction. */
@RunWith(Device.Runner.class)
public class ProductsTest {

	/** A picture of an EAN-13 barcode made by ZXing's encoder; a null code gives a blank picture. */
	private static File picture(String code) throws Exception {
		// A null code gives an empty 300x150 matrix, which becomes an all-white picture with
		// nothing to decode. Otherwise the writer lays the 13-digit code out across that width.
		BitMatrix matrix = code == null ? new BitMatrix(300, 150) : new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 300, 150);
		// The bitmap has the matrix's size, so each matrix cell becomes exactly one pixel.
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				// Set cells are bars and become black. Unset cells become white background.
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = File.createTempFile("barcode", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect and the decoded bars match
			// the matrix exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The assertion stops a test early if the scan tab did not open the capture screen, before it
	 * tries to type into it.
	 */
	private static Device scanner() {
		Device d = Device.start();
		d.tap("scan_tabitem_iv");
		assertTrue(d.activity() instanceof CaptureActivity);
		return d;
	}

	private static void typeBarcode(Device d, String code) {
		d.tap("input_barcode_btn");
		d.type("dialog_barcode_et", code);
		// Here tap is given the button's visible label rather than a view id.
		d.tap("查询");
	}

	@Test
	public void typedBarcodeShowsProduct() {
		Device d = scanner();
		typeBarcode(d, "6901234567892");
		String s = d.screen();
		assertTrue(s, d.activity() instanceof ProductInfoActivity);
		assertTrue(s, s.contains("农夫山泉矿泉水") && s.contains("￥2.0/瓶") && s.contains("规格：550ml"));
		// The screen dump includes view ids, so the missing book_btn shows that an ordinary
		// product gets no book button.
		assertFalse(s, s.contains("book_btn"));
	}

	@Test
	public void photographedBarcodeShowsBook() throws Exception {
		Device d = scanner();
		// The code has the 978 book prefix, which leads to the book variant of the product page.
		d.photo(picture("9787111123453"));
		String s = d.screen();
		assertTrue(s, d.activity() instanceof ProductInfoActivity);
		assertTrue(s, s.contains("新华字典") && s.contains("规格：第11版"));
		d.tap("book_btn");
		assertTrue(d.activity() instanceof WebViewBookActivity);
		// Only the end of the last loaded URL is checked, so the host is not pinned by this test.
		assertTrue(shadowOf((WebView) d.find("web_view")).getLastLoadedUrl().endsWith("/subject/1024"));
	}

	/** An unreadable picture says so and the barcode can still be typed; an unknown code says so. */
	@Test
	public void unreadablePictureAndUnknownCode() throws Exception {
		Device d = scanner();
		d.photo(picture(null));
		assertTrue(d.screen().contains("未能识别条码"));
		// After a failed decode the capture screen must stay open, so the barcode can still be
		// typed.
		assertTrue(d.activity() instanceof CaptureActivity);
		typeBarcode(d, "1234567890128");
		String s = d.screen();
		assertTrue(s, d.activity() instanceof ProductInfoActivity);
		assertTrue(s, s.contains("没有找到该商品") && s.contains("未找到该商品"));
		// An unknown product offers no correction button.
		assertFalse(s, s.contains("correct_btn"));
	}

	/** Price, name and standard are required: an empty one shakes and nothing is sent; then it is sent. */
	@Test
	public void correctionRefusedThenSent() {
		Device d = scanner();
		typeBarcode(d, "6901234567892");
		d.tap("correct_btn");
		int logged = Device.server().log().size();
		// A single space must count as empty, so the form's check has to trim the input.
		d.type("product_standard_et", " ");
		d.tap("correct_layout");
		EditText standard = (EditText) d.find("product_standard_et");
		assertEquals("请填规格", String.valueOf(standard.getError()));
		// A non-empty animation list on the field is the shake.
		assertFalse(shadowOf(standard).getAnimations().isEmpty());
		assertEquals(logged, Device.server().log().size());
		d.type("product_standard_et", "600ml");
		d.type("tel_et", "13800000000");
		d.tap("correct_layout");
		assertTrue(d.screen().contains("感谢您参加有奖纠错活动"));
		assertTrue(d.activity() instanceof ProductInfoActivity);
		List<Map<String, Object>> log = Device.server().log();
		// The correction is the newest log entry. "1001" is the product id the server gives for
		// this barcode.
		Map<String, Object> sent = log.get(log.size() - 1);
		assertEquals("1001", sent.get("id"));
		assertEquals("600ml", sent.get("standard"));
		assertEquals("13800000000", sent.get("userTel"));
	}

	@Test
	public void correctionAcceptedWithoutAMessage() {
		Device d = scanner();
		typeBarcode(d, "6901234567892");
		d.tap("correct_btn");
		d.type("product_standard_et", "600ml");
		// Only the next doCorrectProduct reply is replaced, with one that carries no message text.
		// The page must still thank the user and stay on the product.
		Device.server().replyOnce("doCorrectProduct", "{\"resultId\":1}");
		d.tap("correct_layout");
		assertTrue(d.screen().contains("感谢您参加有奖纠错活动"));
		assertTrue(d.activity() instanceof ProductInfoActivity);
	}
}
