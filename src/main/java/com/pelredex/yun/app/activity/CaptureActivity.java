/*
 * Identifies products by barcode. On first creation the activity opens the camera, which writes
 * the photo to a fixed file on external storage. onActivityResult decodes that file with ZXing and
 * opens ProductInfoActivity with the barcode when one is found. The manual-entry dialog leads to
 * the same showProductInfo, and both paths pass the barcode under ProductBO.PRODUCTBARCODE.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.io.File;

/************************************************************
 扫码识货：拍照识别商品条码或手动输入条码，查看商品信息
 **********************************************************/
public class CaptureActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult uses to tell the camera result apart from other results.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private MstoreTitleBar mTitleBar;
	private CustomDialog customDialog;
	// 拍照后照片的储存路径
	private File mPicture;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.capture_layout);
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("扫码识货", this);
		findViewById(R.id.scan_btn).setOnClickListener(this);
		findViewById(R.id.input_barcode_btn).setOnClickListener(this);
		mPicture = new File(Environment.getExternalStorageDirectory(), "barcode.jpg");
		// The camera opens only on first creation, so an activity recreated while the camera was
		// showing does not launch it a second time.
		if (savedInstanceState == null) {
			takePhoto();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_btn:
			takePhoto();
			break;
		case R.id.input_barcode_btn:
			customDialog = new CustomDialog(this, R.style.CustomDialog,
					"手动输入条码", null, ProductBO.PRODUCTBARCODE, "查询", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String barcode = customDialog.getBarcode(CaptureActivity.this);
							// Empty input keeps the dialog open; only a non-empty barcode closes
							// it and starts the lookup.
							if (!TextUtils.isEmpty(barcode)) {
								customDialog.dismiss();
								showProductInfo(barcode);
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
						}
					});
			customDialog.show();
			break;
		}
	}

	/** 调用相机拍摄条码 */
	private void takePhoto() {
		// The old photo is deleted first so the file holds only the image from this capture.
		mPicture.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size image to the file instead of returning
		// a thumbnail, which is why onActivityResult reads the file and ignores data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPicture));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture gives a result other than RESULT_OK and is ignored silently.
		if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
			// decodeFile returns null for a missing or unreadable file, and decodeBarcode turns
			// that into a null barcode, which shows the retry message.
			String barcode = decodeBarcode(BitmapFactory.decodeFile(mPicture.getPath()));
			if (barcode == null) {
				UIHelperUtil.showMsg(this, "未能识别条码，请重新拍照或手动输入条码");
			} else {
				showProductInfo(barcode);
			}
		}
	}

	/** 用ZXing识别照片中的条码，识别不出时返回null */
	private String decodeBarcode(Bitmap photo) {
		if (photo == null) {
			return null;
		}
		int width = photo.getWidth();
		int height = photo.getHeight();
		// One int is needed per pixel, e.g. a 2592x1944 photo needs 5,038,848 ints, about 20 MB.
		int[] pixels = new int[width * height];
		photo.getPixels(pixels, 0, width, 0, 0, width, height);
		// HybridBinarizer turns the luminance into black and white, and MultiFormatReader tries
		// each barcode format it supports.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(bitmap).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void showProductInfo(String barcode) {
		Intent intent = new Intent(this, ProductInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(ProductBO.PRODUCTBARCODE, barcode);
		intent.putExtras(bundle);
		UIHelperUtil.startActivity(this, intent);
	}
}
