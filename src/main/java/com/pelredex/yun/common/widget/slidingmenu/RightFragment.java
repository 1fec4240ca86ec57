/*
 * Drives a user-center side panel that shows the login state, name, phone and avatar, plus a grid
 * of feature tiles that open other screens. Login state is the pair MstoreApplication.userBo plus
 * SharedPreferencesUtils.isLogined. onStart reloads userBo from preferences on every start and
 * re-syncs the layouts and the avatar's tag. The tag ("login" or "noLogin") decides what an avatar
 * tap does: either the login screen, or a camera/gallery choice. That choice leads through
 * onActivityResult to a system crop, then to UploadHeadLoadingDialog, which uploads the picture
 * and, on success, saves it locally and records its path.
 */
package com.pelredex.yun.common.widget.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.AppListActivity;
import com.pelredex.yun.app.activity.BrowserHistoryActivity;
import com.pelredex.yun.app.activity.MakeMoneyActivity;
import com.pelredex.yun.app.activity.MoreSettingsActivity;
import com.pelredex.yun.app.activity.MyCollectActivity;
import com.pelredex.yun.app.activity.MyMessageActivity;
import com.pelredex.yun.app.activity.MyOrderActivity;
import com.pelredex.yun.app.activity.ReceiveAddressListActivity;
import com.pelredex.yun.app.activity.ShareAppActivity;
import com.pelredex.yun.app.activity.UserLoginActivity;
import com.pelredex.yun.app.activity.UserManageActivity;
import com.pelredex.yun.app.adapter.GridViewAdapter;
import com.pelredex.yun.app.model.UcenterModeEnum;
import com.pelredex.yun.app.model.UploadUserPhotoBO;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.ActivityStackManager;
import com.pelredex.yun.common.util.ImageViewUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.MD5Util;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightFragment extends Fragment implements View.OnClickListener {
	

	/**
	 * MIME type for the gallery pick request.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/** 无 */
	public static final int NONE = 0;
	/** 照相 */
	public static final int PHOTOHRAPH = 1;
	/** 缩放 */
	public static final int PHOTOZOOM = 2;
	/** 结果 */
	public static final int PHOTORESOULT = 3;

	/**
	 * Root view inflated in onCreateView. onActivityCreated reads it to find the child views, so
	 * the view fields below are set only once initUcenter has run.
	 */
	private View view;
	private ImageView mPersonIv;
	private TextView mUserNameTv;
	private TextView mUserTelTv;
	private LinearLayout mNoLoginLayout;
	private LinearLayout loginInfoLayout;
	private GridViewAdapter mUcenterGvAdapter;
	private GridView mUcenterModelGv;
	/**
	 * Kept as a field so that the two anonymous button listeners can dismiss the same dialog after
	 * they launch their intent.
	 */
	private CustomDialog customDialog;

	/**
	 * Used only in onStart's remote-photo branch. It is built in onActivityCreated, which the
	 * fragment lifecycle runs before onStart.
	 */
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 读取布局文件
		view = inflater.inflate(R.layout.menu_right, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pairs with finishActivity in onDestroy: the hosting activity is registered here and
		// finished through the same manager when this fragment is destroyed.
		ActivityStackManager.getAppManager().addActivity(getActivity());
		// Rounded display with radius 240, and uc_userphoto as the placeholder while loading, for
		// an empty URI and on failure. RGB_565 takes 2 bytes per pixel instead of 4. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(240))
				.showStubImage(R.drawable.uc_userphoto)
				.showImageForEmptyUri(R.drawable.uc_userphoto)
				.showImageOnFail(R.drawable.uc_userphoto)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Needs the view inflated in onCreateView.
		initUcenter(view);

	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Finishes the same activity that was registered in onActivityCreated.
		ActivityStackManager.getAppManager().finishActivity(getActivity());
	}
	/**
	 * 个人中心
	 * 
	 */
	public void initUcenter(View view) {

		mPersonIv = (ImageView) view.findViewById(R.id.person_iv);

		mUserNameTv = (TextView) view.findViewById(R.id.user_name_tv);
		mUserTelTv = (TextView) view.findViewById(R.id.user_tel_tv);

		// 未登录
		mNoLoginLayout = (LinearLayout) view
				.findViewById(R.id.no_login_layout);
		mNoLoginLayout.setOnClickListener(this);
		// 登录
		loginInfoLayout = (LinearLayout) view
				.findViewById(R.id.login_info_layout);
		loginInfoLayout.setOnClickListener(this);
		// 判断是否登录 显示内容
		if ((null != MstoreApplication.userBo)
				&& (SharedPreferencesUtils.isLogined(getActivity()))) {
			JPushInterface.init(getActivity());
			JPushInterface.resumePush(getActivity());
			String path = SharedPreferencesUtils
					.getUserBitmapPath(getActivity());

			// A path stored in preferences overrides the one on userBo. The isLogined test repeats
			// the outer condition, so here it only depends on the path being non-empty.
			if (!TextUtils.isEmpty(path)
					&& SharedPreferencesUtils.isLogined(getActivity())) {
				MstoreApplication.userBo.userBitmapPath = path;
			}
			// Avatar sources in priority order: the local file, then userPhoto through
			// ImageViewUtil.getImage, then the bundled uc_userphoto. If the first two yield a null
			// bitmap, the view keeps whatever image it already had.
			if (!TextUtils.isEmpty(MstoreApplication.userBo.userBitmapPath)) {
				Bitmap bitmap = ImageViewUtil
						.getDiskBitmap(MstoreApplication.userBo.userBitmapPath);
				if (null != bitmap) {
					mPersonIv.setImageBitmap(UIHelperUtil
							.getRoundCornerImage(bitmap));
				}

			} else if (!TextUtils.isEmpty(MstoreApplication.userBo.userPhoto)) {
				Bitmap bitmap = ImageViewUtil
						.getImage(MstoreApplication.userBo.userPhoto);
				if (null != bitmap) {
					mPersonIv.setImageBitmap(UIHelperUtil
							.getRoundCornerImage(bitmap));
				}

			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.uc_userphoto);
				mPersonIv.setImageBitmap(UIHelperUtil
						.getRoundCornerImage(bitmap));
			}
			// Name and phone are both required. If either is empty, the not-logged-in layout is
			// shown even though the tag below still says "login".
			if (!TextUtils.isEmpty(MstoreApplication.userBo.userName)
					&& !TextUtils.isEmpty(MstoreApplication.userBo.userTel)) {
				mUserNameTv.setText(MstoreApplication.userBo.userName);
				mUserTelTv.setText(MstoreApplication.userBo.userTel);
			} else {
				mNoLoginLayout.setVisibility(View.VISIBLE);
				loginInfoLayout.setVisibility(View.GONE);
			}
			mPersonIv.setTag("login");
		} else {
			// The layouts are not switched here; onStart sets their visibility on every start.
			mPersonIv.setTag("noLogin");
		}
		// The tag is always set before the listener is attached, so onClick can compare it without
		// a null check.
		mPersonIv.setOnClickListener(this);
		// 操作
		mUcenterModelGv = (GridView) view.findViewById(R.id.ucenter_model_gv);
		// A transparent selector removes the press highlight on grid cells.
		mUcenterModelGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mUcenterGvAdapter = new GridViewAdapter(getActivity(),
				initUcenterModelData());
		mUcenterModelGv.setAdapter(mUcenterGvAdapter);

		mUcenterModelGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A single Intent field shared by every click; each case replaces it before use.
			Intent intent = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of UcenterModeEnum.values() used in
				// initUcenterModelData, so reordering that enum changes which screen a tile opens.
				// Cases 0–3 need a logged-in user and otherwise open UserLoginActivity. Cases 4–8
				// open directly, and any position above 8 does nothing.
				switch (position) {
				case 0:
					// 我的订单
					if ((null != MstoreApplication.userBo)
							&& (SharedPreferencesUtils
									.isLogined(getActivity()))) {
						// Sets the shared Message flag to 1 before opening the orders screen; case
						// 1 does the same for messages.
						MstoreApplication.Message = 1;

						intent = new Intent(getActivity(),
								MyOrderActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);

					} else {
						intent = new Intent(getActivity(),
								UserLoginActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);
					}
					break;
				case 1:
					// 我的消息
					if ((null != MstoreApplication.userBo)
							&& (SharedPreferencesUtils
									.isLogined(getActivity()))) {
						MstoreApplication.Message = 1;

						intent = new Intent(getActivity(),
								MyMessageActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);

					} else {
						intent = new Intent(getActivity(),
								UserLoginActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);
					}
					break;
				case 2:
					// 收货地址簿
					if ((null != MstoreApplication.userBo)
							&& (SharedPreferencesUtils
									.isLogined(getActivity()))) {
						intent = new Intent(getActivity(),
								ReceiveAddressListActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);

					} else {
						intent = new Intent(getActivity(),
								UserLoginActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);
					}
					break;
				case 3:
					// 我的收藏
					if ((null != MstoreApplication.userBo)
							&& (SharedPreferencesUtils
									.isLogined(getActivity()))) {
						intent = new Intent(getActivity(),
								MyCollectActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);

					} else {
						intent = new Intent(getActivity(),
								UserLoginActivity.class);
						UIHelperUtil.startActivity(getActivity(), intent);
					}
					break;
				case 4:
					// 浏览历史
					intent = new Intent(getActivity(),
							BrowserHistoryActivity.class);
					UIHelperUtil.startActivity(getActivity(), intent);

					break;
				case 5:
					// 我要赚钱
					intent = new Intent(getActivity(), MakeMoneyActivity.class);
					UIHelperUtil.startActivity(getActivity(), intent);
					break;
				case 6:
					// 应用推荐
					intent = new Intent(getActivity(), AppListActivity.class);
					UIHelperUtil.startActivity(getActivity(), intent);
					break;
				case 7:
					// 分享应用
					intent = new Intent(getActivity(), ShareAppActivity.class);
					// Preset share text, with the download URL inserted from string resources.
					intent.putExtra(
							"mContent",
							"我正在使用@掌上便利，下载地址:"
									+ getActivity().getString(
											R.string.app_download_url)
									+ "。宅居在家也能逛街购物、享美食。"
									+ "碉堡了哦，你也来试试吧！");
					UIHelperUtil.startActivity(getActivity(), intent);
					break;
				case 8:
					// 更多设置
					intent = new Intent(getActivity(),
							MoreSettingsActivity.class);
					// Extra "right" with value "right", passed to MoreSettingsActivity when it is
					// opened from this panel.
					intent.putExtra("right", "right");
					UIHelperUtil.startActivity(getActivity(), intent);
					break;
				}
			}
		});

		UIHelperUtil.setListViewHeightChildren(mUcenterModelGv);
	}

	/**
	 * 个人中心功能模块数据
	 * 
	 * @return
	 */
	private List<Map<String, Integer>> initUcenterModelData() {
		// One map per enum constant. "gvitem_iv" holds the icon resource id and "gvitem_tv" the
		// name resource id, which is the form handed to GridViewAdapter.
		List<Map<String, Integer>> ucenterModelData = new ArrayList<Map<String, Integer>>();
		for (UcenterModeEnum modelEnum : UcenterModeEnum.values()) {
			Map<String, Integer> gvItemMap = new HashMap<String, Integer>();
			gvItemMap.put("gvitem_iv", modelEnum.getUcenterIcon());
			gvItemMap.put("gvitem_tv", modelEnum.getUcenterName());
			ucenterModelData.add(gvItemMap);
		}
		return ucenterModelData;
	}

	/**
	 * 个人中心UI
	 */
	@Override
	public void onClick(View v) {
		// Routes taps on the avatar, the not-logged-in block and the logged-in info block by view
		// id.
		switch (v.getId()) {
		case R.id.person_iv:
			// 点击图像更换图片
			if (v.getTag().equals("login")) {
				// Confirmation dialog whose first button starts the camera and whose second opens
				// the gallery. Both start a request whose result comes back to onActivityResult.
				customDialog = new CustomDialog(getActivity(),
						R.style.CustomDialog, "您确定要更换头像么？", null, null,
						"手机拍照", "本地相册", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								/**
								 * 拍照获取相片,存放在SD的temp.jpg文件当中
								 */
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full-size photo to temp.jpg on external
								// storage. onActivityResult rebuilds this same path for
								// PHOTOHRAPH, so the two must stay identical.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"temp.jpg")));
								startActivityForResult(intent, PHOTOHRAPH);
								customDialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								/**
								 * 本地相册获取相片
								 */
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								// The picked image's URI returns in the result data under
								// PHOTOZOOM and is then sent to the crop.
								startActivityForResult(intent, PHOTOZOOM);
								customDialog.dismiss();
							}
						});
				customDialog.show();
				customDialog.setCanceledOnTouchOutside(true);
			} else if (v.getTag().equals("noLogin")) {
				// Without a login, an avatar tap goes to the login screen instead.
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				UIHelperUtil.startActivity(getActivity(), intent);
			}
			break;
		case R.id.no_login_layout: {
			// 未登录
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		case R.id.login_info_layout: {
			// 登录详情
			Intent intent = new Intent(getActivity(), UserManageActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		}
	}

	/**
	 * 更换用户头像
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != 0) {
			// A result code of 0 is a cancel, and a cancel is ignored. The camera case is handled
			// before the null-data check because, with EXTRA_OUTPUT set, the photo is read from
			// temp.jpg and not from the data intent.
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}

			// Gallery and crop results need the data intent. Returning here also skips the call to
			// super.
			if (data == null)
				return;

			// 读取相册缩放图片
			if (requestCode == PHOTOZOOM) {
				// Gallery pick: the chosen image's URI is passed to the crop.
				startPhotoZoom(data.getData());
			}
			// 处理结果
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null && extras.getParcelable("data") != null) {
					// The crop request asks for "return-data", so the cropped picture comes back
					// as a Bitmap under the "data" extra rather than as a file; a result without
					// it changes nothing.
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);// (0-100)压缩文件

					mPersonIv.setImageBitmap(photo);
					mPersonIv.invalidate();
					// Shared state for the upload task: imageFile is sent in doInBackground, and
					// imageBitMap is saved and shown in doStuffWithResult.
					MstoreApplication.imageBitMap = photo;
					// Built from the ImageView's current image, so it must come after
					// setImageBitmap above to pick up the new photo.
					MstoreApplication.imageFile = ImageViewUtil
							.getFile(ImageViewUtil.getDefaultIcon(mPersonIv));
					// Starts the upload, with submiting_data as the loading text and submiing_fail
					// as the failure text.
					new UploadHeadLoadingDialog(getActivity(),
							R.string.submiting_data, R.string.submiing_fail)
							.execute();

				}
			}
			// Reached only for a result that was not cancelled and carried non-null data.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// System crop request with a 1:1 aspect and a 164×164 output. return-data asks for the
		// bitmap back in the result extras, which the PHOTORESOULT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 164);
		intent.putExtra("outputY", 164);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloaded on every start, so a login or logout done on another screen shows up when the
		// panel becomes visible again.
		MstoreApplication.userBo = SharedPreferencesUtils
				.getUserBo(getActivity());
		if ((null != MstoreApplication.userBo)
				&& (SharedPreferencesUtils.isLogined(getActivity()))) {
			// Logged in: show the info block with name and phone, and tag the avatar so a tap
			// offers a photo change.
			mNoLoginLayout.setVisibility(View.GONE);
			loginInfoLayout.setVisibility(View.VISIBLE);
			mUserNameTv.setText(MstoreApplication.userBo.userName);
			mUserTelTv.setText(MstoreApplication.userBo.userTel);
			mPersonIv.setTag("login");
		} else {
			mNoLoginLayout.setVisibility(View.VISIBLE);
			loginInfoLayout.setVisibility(View.GONE);
			mPersonIv.setTag("noLogin");
		}

		// When isShowPhoto is off, the default avatar is always shown.
		if (MstoreApplication.isShowPhoto) {
			// Refreshes the shared USER_PATH from preferences. A non-empty path replaces userBo's
			// field, following the same priority as initUcenter.
			MstoreApplication.USER_PATH = SharedPreferencesUtils
					.getUserBitmapPath(getActivity());

			if (!TextUtils.isEmpty(MstoreApplication.USER_PATH)
					&& SharedPreferencesUtils.isLogined(getActivity())) {
				MstoreApplication.userBo.userBitmapPath = MstoreApplication.USER_PATH;
			}
			if (!TextUtils.isEmpty(MstoreApplication.userBo.userBitmapPath)) {
				Bitmap bitmap = ImageViewUtil.getDiskBitmap(MstoreApplication.userBo.userBitmapPath);
				if (null != bitmap) {
					mPersonIv.setImageBitmap(UIHelperUtil
							.getRoundCornerImage(bitmap));
				}

			} else if (!TextUtils.isEmpty(MstoreApplication.userBo.userPhoto)) {
				// Remote photo loaded through the image loader with the rounded,
				// placeholder-backed options from onActivityCreated.
				MstoreApplication.imageLoader.displayImage(
						MstoreApplication.userBo.userPhoto, mPersonIv, options);

			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.uc_userphoto);
				if (null != bitmap) {
					mPersonIv.setImageBitmap(UIHelperUtil
							.getRoundCornerImage(bitmap));
				}
			}

		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.uc_userphoto);
			if (null != bitmap) {
				mPersonIv.setImageBitmap(UIHelperUtil.getRoundCornerImage(bitmap));
			}
		}

	}
	/**
	 * 显示上传头像对话框
	 * 
	 */
	class UploadHeadLoadingDialog extends
			LoadingDialog<Object, UploadUserPhotoBO> {

		/**
		 * Takes the string resource ids for the loading and failure messages.
		 */
		public UploadHeadLoadingDialog(Context context, int loading, int fail) {
			super(context, loading, fail);

		}

		@Override
		protected UploadUserPhotoBO doInBackground(Object... params) {
			// Sends the user id as "uid" with a signature. The signature is the lowercased MD5 of
			// userId, userId, seesionKey and userId concatenated; for example, id 42 and key "k"
			// give MD5("4242k42").
			Httprequest httpRequest = Httprequest.getInstance(getActivity());
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("uid", MstoreApplication.userBo.userId);
			String sign = MD5Util.getMD5(new StringBuilder()
					.append(String.valueOf(MstoreApplication.userBo.userId))
					.append(String.valueOf(MstoreApplication.userBo.userId))
					.append(MstoreApplication.userBo.seesionKey)
					.append(String.valueOf(MstoreApplication.userBo.userId))
					.toString());
			paramMap.put("sign", sign.toLowerCase());
			Map<String, File> fileMap = new HashMap<String, File>();
			// The picture file is sent under the part name "attach".
			fileMap.put("attach", MstoreApplication.imageFile);
			UploadUserPhotoBO userPhotoBo = httpRequest
					.doUploadHeadPhotoServer(paramMap, fileMap);
			return userPhotoBo;
		}

		@Override
		public void doStuffWithResult(UploadUserPhotoBO result) {
			// A non-null result with a positive errorid counts as success. On success, the bitmap
			// is saved under "image" and its path is stored in preferences so later starts load
			// it, the avatar is rounded, and the server's errormsg is shown.
			if (null != result && result.errorid > 0) {
				// 保存图片
				MstoreApplication.USER_PATH = ImageViewUtil
						.saveMyBitmap("image",
								MstoreApplication.imageBitMap);
				SharedPreferencesUtils.reSetUserBitmapPath(getActivity(),
						MstoreApplication.USER_PATH);
				mPersonIv.setImageBitmap(UIHelperUtil
						.getRoundCornerImage(MstoreApplication.imageBitMap));
				UIHelperUtil.showMsg(getActivity(), result.errormsg);
				
			} else {
				// A null result or an errorid of 0 or less shows the generic server error.
				UIHelperUtil.showServerErrorMsg(getActivity());
			}
		}
	}
}
