/*
 * Lets the user submit a correction for a store, or report that a store was not found, from a form
 * prefilled with the StoreBO in the launching intent. Tapping the photo offers the camera or the
 * gallery, and either image goes through the crop screen in startPhotoZoom. onActivityResult shows
 * the cropped bitmap and keeps it, and a file made from it, in MstoreApplication fields. The
 * correct-store layout starts CorrectStoreLoading, which posts the form fields and that file. The
 * not-exist layout starts CorrectStoreNotExistLoading, which sends only the store id and the
 * user's phone.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.HttpCollection;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ImageViewUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 有奖纠错
 */

public class StoreCorrectActivity extends BaseActivity {
	/**
	 * Compared with resultCode in onActivityResult; 0 is the platform's RESULT_CANCELED, so a
	 * cancelled camera, gallery or crop screen is ignored.
	 */
	public static final int NONE = 0;// 相片
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	/**
	 * Request code for the crop screen; startPhotoZoom passes the literal 3, which must stay equal
	 * to this value for the crop result to be handled.
	 */
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private MstoreTitleBar mtitleBar;
	private EditText storeNameEdt;
	private ImageView clearStorenameIv;
	private EditText storeTelEdt;
	private ImageView clearStoretelIv;
	private EditText storeAddrEdt;
	private ImageView clearStoreaddrIv;
	private EditText userTelEdt;
	private ImageView clearUsertelIv;
	private ImageView storePhoto;
	private RelativeLayout storeCorrectLayout;
	private RelativeLayout storeIsNotExistLayout;
	private CustomDialog customDialog;
	private ImageView	clearStorenamev;
	private ImageView  clearStoretelv;
	/**
	 * The store passed in under StoreBO.TAG; it may be null, in which case the form starts empty
	 * and neither submit task sends a store id.
	 */
	private StoreBO	intentStoreBo;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.storecorrect_layout);
		intentStoreBo = (StoreBO) getIntent().getSerializableExtra(StoreBO.TAG);
		// initWidget must run before initWidgetData, which writes into the edit texts that
		// initWidget looks up.
		initWidget();
		initTitleBar();
		initWidgetData(intentStoreBo);
	}


	private void initWidget() {
		storeNameEdt = (EditText) findViewById(R.id.storename_edt);
		storeTelEdt = (EditText) findViewById(R.id.storetel_edt);
		storeAddrEdt = (EditText) findViewById(R.id.storeaddr_edt);
		userTelEdt = (EditText) findViewById(R.id.usertel_edt);
		storePhoto = (ImageView) findViewById(R.id.store_photo);
		clearStorenameIv = (ImageView) findViewById(R.id.clear_storename_iv);
		clearStoretelIv = (ImageView) findViewById(R.id.clear_storetel_iv);
		clearStoreaddrIv = (ImageView) findViewById(R.id.clear_storeaddr_iv);
		clearUsertelIv = (ImageView) findViewById(R.id.clear_usertel_iv);
		storeCorrectLayout = (RelativeLayout) findViewById(R.id.correct_store_layout);
		storeIsNotExistLayout = (RelativeLayout) findViewById(R.id.store_isnotexist_layout);
		
		clearStorenameIv.setOnClickListener(this);
		clearStoretelIv.setOnClickListener(this);
		clearStoreaddrIv.setOnClickListener(this);
		clearUsertelIv.setOnClickListener(this);
		storePhoto.setOnClickListener(this);
		storeCorrectLayout.setOnClickListener(this);
		storeIsNotExistLayout.setOnClickListener(this);

		
	}

	private void initTitleBar() {
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("有奖纠错", this);
		mtitleBar.addBackTitleBtn(this);
	}
	
	public void initWidgetData(StoreBO storeBo){
		// Only non-empty values are copied, so an empty field in the store leaves that text box as
		// laid out.
		if(storeBo !=null){
			if(!TextUtils.isEmpty(storeBo.storeName)){
			  storeNameEdt.setText(storeBo.storeName);
			}
			if(!TextUtils.isEmpty(storeBo.storeTel)){
			  storeTelEdt.setText(storeBo.storeTel);
			}
			if(!TextUtils.isEmpty(storeBo.storeAddr)){
			  storeAddrEdt.setText(storeBo.storeAddr);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first listener passed to the dialog starts the camera and the second the gallery
		// picker; each dismisses the dialog after launching.
		case R.id.store_photo:
			customDialog = new CustomDialog(this, R.style.CustomDialog,
					"您确定要更换头像么？", null,null, "手机拍照",
					"本地相册",
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 指定调用相机拍照后照片的储存路径
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"temp.jpg")));
							startActivityForResult(intent, PHOTOHRAPH);
							customDialog.dismiss();
						}
					}, new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 选择图片
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
							startActivityForResult(intent, PHOTOZOOM);
							customDialog.dismiss();
						}
					});
			customDialog.show();
			customDialog.setCanceledOnTouchOutside(true);
			break;
		   case R.id.clear_storename_iv :
			        storeNameEdt.setText(""); 
			        break;
		   case R.id.clear_storetel_iv:
		    	    storeTelEdt.setText("");
		    	    break;
		   case R.id.clear_storeaddr_iv:
			        storeAddrEdt.setText("");
			        break;
		   case R.id.clear_usertel_iv : 
			        userTelEdt.setText("");
			        break;
			        // 点击纠错按钮
		   case R.id.correct_store_layout  :
			        new CorrectStoreLoading(this,R.string.loading_data,R.string.loading_fail).execute();
			        break;
			    // 没有找到卖场,请补充
		   case R.id.store_isnotexist_layout:
			        new CorrectStoreNotExistLoading(this,R.string.loading_data,R.string.loading_fail).execute();
			        break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");

			// The camera was told through EXTRA_OUTPUT to write temp.jpg on external storage, so
			// that file, not the returned intent, is handed to the crop screen.
			startPhotoZoom(Uri.fromFile(picture));
		}

		// The camera branch sits before this check because a camera result written to EXTRA_OUTPUT
		// may come back with no data, while gallery and crop results need data.
		if (data == null)
			return;
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// A gallery pick returns the image's URI, which goes through the same crop step as a
			// camera shot.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			// Only an inline bitmap in the "data" extra is used; a crop result without one is
			// ignored.
			if (extras != null && extras.getParcelable("data") != null) {
				
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				// 图片显示在图像上并保存到应用中
				storePhoto.setImageBitmap(photo);
				storePhoto.invalidate();
				// Besides being shown on storePhoto, the cropped bitmap is kept in an
				// application-wide field.
				MstoreApplication.imageBitMap = photo;
				// 获取文件
				File file = ImageViewUtil
						.getFile(ImageViewUtil.getDefaultIcon(storePhoto));
				// CorrectStoreLoading reads this field as its "photo" upload.
				MstoreApplication.imageFile = file;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	public void startPhotoZoom(Uri uri) {
		// Asks the crop screen for a square 164 by 164 image returned inline (return-data), which
		// is why the PHOTORESOULT branch reads the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 164);
		intent.putExtra("outputY", 164);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * 纠错提交
	 */
	class CorrectStoreLoading  extends LoadingDialog<Object, BaseBO>{
		public CorrectStoreLoading(Context context, int title, int message) {
			super(context, title, message);
		}

		@Override
		protected BaseBO doInBackground(Object... params) {
			Httprequest.getInstance(StoreCorrectActivity.this);
			// 封装参数
			paramMap = new HashMap<String, Object>();
			
			// intentStoreBo comes from the launching intent; with no StoreBO extra the store's id
			// and type are not sent.
			if(intentStoreBo != null){
				paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
				paramMap.put(StoreBO.STORETYPE, intentStoreBo.storeType);
			}
			
			// Every text field is sent, with an empty string when its box is empty, so the request
			// always carries the name, phone, address and user phone keys.
			if(!TextUtils.isEmpty(storeNameEdt.getText())){
			 paramMap.put(StoreBO.STORENAME,
					 storeNameEdt.getText().toString());
			}else{
				 paramMap.put(StoreBO.STORENAME,"");
			}
			if(!TextUtils.isEmpty(storeTelEdt.getText())){
			 paramMap.put(StoreBO.STORETEL,
					 storeTelEdt.getText().toString());
			}else{
				paramMap.put(StoreBO.STORETEL,"");
			}
			if(!TextUtils.isEmpty(storeAddrEdt.getText())){
			 paramMap.put(StoreBO.STOREADD,
					 storeAddrEdt.getText().toString());
			}else{
				paramMap.put(StoreBO.STOREADD,"");
			}
			if(!TextUtils.isEmpty(userTelEdt.getText())){
			 paramMap.put(UserBO.USERTEL,
					 userTelEdt.getText().toString());
			}else{
				paramMap.put(UserBO.USERTEL,"");
			}
			// 图片
			Map<String, File> fileMap = new HashMap<String, File>();
			// The photo comes from the static MstoreApplication.imageFile, so it is whatever was
			// last stored there, whether by this screen's crop handling or earlier.
			fileMap.put("photo", MstoreApplication.imageFile);
			// 提交参数和图片
			retJson = HttpCollection.httpPost(Httprequest.BASE_REQUEST_URL,
					ParamUtil.initParamsPhoto(StoreCorrectActivity.this, ServerInterEnum.DO_CORRECTSTORE, paramMap), fileMap);
			// 转对象
			BaseBO baseBo = GsonUtil.getObjectFromGson(retJson, BaseBO.class);
			return baseBo;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			// Success depends only on a non-empty resultMsg. The toast shows fixed text rather
			// than that message, and on any other result this method gives no feedback and leaves
			// the screen open.
			if (result != null && !TextUtils.isEmpty(result.resultMsg)) {
				UIHelperUtil.showMsg(StoreCorrectActivity.this, "提交纠错成功");
				UIHelperUtil.finishActivity(StoreCorrectActivity.this);
			}
			
		}
	}
	
	
	class CorrectStoreNotExistLoading  extends LoadingDialog<Object, BaseBO>{
		public CorrectStoreNotExistLoading(Context context, int title, int message) {
			super(context, title, message);
		}

		@Override
		protected BaseBO doInBackground(Object... params) {
			Httprequest.getInstance(StoreCorrectActivity.this);
			// 封装参数
			paramMap = new HashMap<String, Object>();
			// For a missing store only the store id and the user's phone are sent; name, address
			// and photo are not.
			if(intentStoreBo != null){
				paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
			}
			
			if(!TextUtils.isEmpty(userTelEdt.getText())){
				paramMap.put(UserBO.USERTEL,userTelEdt.getText());
			}else{
				paramMap.put(UserBO.USERTEL,"");
			}
		
			// 同步请求接口
			retJson = Httprequest.syncRequestString(
					ServerInterEnum.DO_CORRECT_NOTEXISTSTORE, paramMap);
			// Unlike CorrectStoreLoading, this sends its request through syncRequestString with no
			// file and parses the reply with a plain Gson instance.
			Gson gson = new Gson();
			BaseBO baseBo = gson.fromJson(retJson,BaseBO.class);
			return baseBo;
		}

		@Override
		public void doStuffWithResult(BaseBO result) {
			// Same success rule as CorrectStoreLoading: the screen closes only when resultMsg is
			// non-empty.
			if (result != null && !TextUtils.isEmpty(result.resultMsg)) {
				UIHelperUtil.showMsg(StoreCorrectActivity.this, "提交纠错成功");
				UIHelperUtil.finishActivity(StoreCorrectActivity.this);
			}
			
		}
	}
	
}
