/*
 * Collects the first profile after login. The gender buttons, the cover picker and the wheels all
 * edit the local userinfo and redraw through show(). Submit checks the nickname and the required
 * fields, adds usersn from Session and posts the whole object to /user/submitDetail; on success it
 * sets the detail flag, caches the profile and opens the main screen. The static value lists,
 * showWheel, apply, choosePhoto and avatarReq are also called by EdituserinfoActivity. A change to
 * the value format of any wheel type must therefore match apply and that screen's gender mapping.
 */
package com.selvarix.happyskate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.DeviceUpUserimgReq;
import com.selvarix.happyskate.model.Userinfo;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;
import com.selvarix.happyskate.view.CircleImageView;
import com.selvarix.happyskate.view.SetBackDialog;
import com.selvarix.happyskate.view.WheelDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 首次填写个人信息：头像、昵称、背景、性别、身高、体重、出生日期、所在地
 */
public class PersoninfoActivity extends ActivitySupport {
	/**
	 * Request codes passed to startActivityForResult and matched again in avatarReq.
	 */
	static final int PHOTO_CAMERA = 1;
	static final int PHOTO_ALBUM = 2;
	/**
	 * Heights run from 100 to 220 inclusive, which gives 121 entries.
	 */
	private static final String[] HEIGHTS = numbers(100, 220, "%d");
	// 40-139：WheelDialog 按包含关系找当前项，这个范围内不会错配
	private static final String[] WEIGHTS = numbers(40, 139, "%d");
	/**
	 * The year list runs from 1940 through the current year at the time the class is loaded.
	 */
	private static final String[] YEARS = numbers(1940,
			Calendar.getInstance().get(Calendar.YEAR), "%d");
	/**
	 * "%02d" pads months and days, so they read 01 to 12 and 01 to 31, the same form as the
	 * default "1990-01-01".
	 */
	private static final String[] MONTHS = numbers(1, 12, "%02d");
	private static final String[] DAYS = numbers(1, 31, "%02d");

	@ViewInject(R.id.userimg)
	private CircleImageView userimg;
	@ViewInject(R.id.name_edit)
	private EditText name_edit;
	@ViewInject(R.id.change_back)
	private LinearLayout change_back;
	@ViewInject(R.id.xb_man)
	private TextView xb_man;
	@ViewInject(R.id.xb_woman)
	private TextView xb_woman;
	@ViewInject(R.id.high_edit)
	private TextView high_edit;
	@ViewInject(R.id.tz_edit)
	private TextView tz_edit;
	@ViewInject(R.id.csrq_edit)
	private TextView csrq_edit;
	@ViewInject(R.id.szd_edit)
	private TextView szd_edit;

	private WheelDialog wheelDialog;
	private SetBackDialog setBackDialog;
	/** 当前滚轮所选的项：Height / Weight / Birthday / Address */
	private String wheelType;
	private Userinfo userinfo = new Userinfo();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 取消
				wheelDialog.dismiss();
				break;
			case 2:// 确定，obj 为 "a-b[-c]"
				wheelDialog.dismiss();
				// wheelType tells apply which field to overwrite, and show then redraws every
				// label.
				apply(userinfo, wheelType, (String) msg.obj);
				show();
				break;
			case 4:// 背景；取消时 arg1 为 0
				setBackDialog.dismiss();
				// A non-zero arg1 is the chosen background resource, and arg2 is stored as the
				// cover type.
				if (msg.arg1 != 0) {
					userinfo.setCoverType(msg.arg2);
					change_back.setBackgroundResource(msg.arg1);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		ViewUtils.inject(this);
		// Male is preselected so the gender buttons show a choice before any tap. The cover type
		// starts as the position of the Session background within the background list.
		userinfo.setGender(1);
		userinfo.setCoverType(Session.instance().getBackList()
				.indexOf(Session.instance().getBackId()));
		change_back.setBackgroundResource(Session.instance().getBackId());
		show();
	}

	private void show() {
		xb_man.setBackgroundColor(userinfo.getGender() == 1 ? 0xff3a8ee6 : 0xffcccccc);
		xb_woman.setBackgroundColor(userinfo.getGender() == 1 ? 0xffcccccc : 0xffe6568e);
		// A zero or null value shows as 请选择 until a wheel sets it.
		high_edit.setText(userinfo.getHeight() > 0 ? userinfo.getHeight() + "cm" : "请选择");
		tz_edit.setText(userinfo.getWeight() > 0 ? userinfo.getWeight() + "kg" : "请选择");
		csrq_edit.setText(userinfo.getBirthday() != null ? userinfo.getBirthday() : "请选择");
		szd_edit.setText(userinfo.getProvince() != null ? userinfo.getProvince()
				+ " " + userinfo.getCity() : "请选择");
	}

	private void showWheel(String type) {
		wheelType = type;
		if (wheelDialog == null) {
			wheelDialog = new WheelDialog(this, handler);
		}
		showWheel(wheelDialog, type, userinfo);
	}

	/** 滚轮：Gender / Height / Weight / Birthday / Address，当前项取自 u */
	static void showWheel(WheelDialog d, String type, Userinfo u) {
		if (type.equals("Gender")) {
			// Every wheel is preselected from u when the field is set, and from a fixed default
			// otherwise. Address gets no arrays here, and its current value is passed as
			// "province-city", the same shape the dialog returns.
			d.showcontent(WheelDialog.ONE_WHEEL, new String[] { "男", "女" }, null, null, u.getGender() == 1 ? "男" : "女");
		} else if (type.equals("Height")) {
			d.showcontent(WheelDialog.ONE_WHEEL, HEIGHTS, null, null, u.getHeight() > 0 ? "" + u.getHeight() : "170");
		} else if (type.equals("Weight")) {
			d.showcontent(WheelDialog.ONE_WHEEL, WEIGHTS, null, null, u.getWeight() > 0 ? "" + u.getWeight() : "60");
		} else if (type.equals("Birthday")) {
			d.showcontent(WheelDialog.THREE_WHEEL, YEARS, MONTHS, DAYS,
					u.getBirthday() != null ? u.getBirthday() : "1990-01-01");
		} else {
			d.showcontent(WheelDialog.TWO_WHEEL, null, null, null,
					u.getProvince() != null ? u.getProvince() + "-" + u.getCity() : "广东省-广州市");
		}
		d.show();
	}

	/** 把滚轮选定的值（Gender 为 1/0，Address 为 "省-市"）写入 u */
	static void apply(Userinfo u, String type, String value) {
		if (type.equals("Gender")) {
			// Gender must arrive as "1" or "0", while height and weight must be numeric strings
			// from the lists. Birthday is stored exactly as returned.
			u.setGender(Integer.parseInt(value));
		} else if (type.equals("Height")) {
			u.setHeight(Integer.parseInt(value));
		} else if (type.equals("Weight")) {
			u.setWeight(Integer.parseInt(value));
		} else if (type.equals("Birthday")) {
			u.setBirthday(value);
		} else {
			// "广东省-广州市" gives province 广东省 and city 广州市. A value without "-" leaves the city
			// empty.
			String[] ss = value.split("-");
			u.setProvince(ss[0]);
			u.setCity(ss.length > 1 ? ss[1] : "");
		}
	}

	@OnClick({ R.id.userimg, R.id.change_back, R.id.xb_man, R.id.xb_woman,
			R.id.high_edit, R.id.tz_edit, R.id.csrq_edit, R.id.szd_edit,
			R.id.up_button })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.userimg:
			choosePhoto(this);
			break;
		case R.id.change_back:
			if (setBackDialog == null) {
				setBackDialog = new SetBackDialog(this, handler);
			}
			setBackDialog.show();
			break;
		case R.id.xb_man:
			userinfo.setGender(1);
			show();
			break;
		case R.id.xb_woman:
			userinfo.setGender(0);
			show();
			break;
		case R.id.high_edit:
			showWheel("Height");
			break;
		case R.id.tz_edit:
			showWheel("Weight");
			break;
		case R.id.csrq_edit:
			showWheel("Birthday");
			break;
		case R.id.szd_edit:
			showWheel("Address");
			break;
		case R.id.up_button:
			String name = name_edit.getEditableText().toString();
			// Checks run in order: empty nickname, then Utility.isUserName, then the required
			// fields.
			if (name.isEmpty()) {
				showToast("请输入昵称！");
				return;
			}
			if (!Utility.isUserName(name)) {
				showToast("请输入合法昵称");
				return;
			}
			// Height, weight, birthday and province are required. Gender always has a value, while
			// the avatar and the cover are optional.
			if (userinfo.getHeight() == 0 || userinfo.getWeight() == 0
					|| userinfo.getBirthday() == null
					|| userinfo.getProvince() == null) {
				showToast("请完善个人信息！");
				return;
			}
			userinfo.setNickname(name);
			userinfo.setUsersn(Session.instance().getUsersn());
			// The whole userinfo object is the request body, including any avatar address from an
			// earlier upload.
			httpost("/user/submitDetail", userinfo);
			showProgressDialog("正在提交");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DeviceUpUserimgReq req = avatarReq(this, requestCode, resultCode, data, userimg);
		if (req != null) {
			httpost("/user/uploadAvatar", req);
			showProgressDialog("正在上传头像");
		}
	}

	@Override
	public void httpPostSucces(BasePostData basePostData) {
		dismissProgressDialog();
		if (basePostData.getData() == null) {
			return;
		}
		BaseResponse baseResponse = (BaseResponse) basePostData.getData();
		if (!baseResponse.getResult()) {
			showToast(baseResponse.getMessage());
		} else if (basePostData.getTag().contains("/user/uploadAvatar")) {
			// An avatar upload keeps the screen open. Its address is stored in userinfo, so the
			// later submit sends it too.
			userinfo.setAvatarUrl(baseResponse.getData().toString());
			Session.instance().setAvatarUrl(userinfo.getAvatarUrl());
		} else if (basePostData.getTag().contains("/user/submitDetail")) {
			Session.instance().setSubmitDetail(true);
			Session.instance().setUSerinfo(JSON.toJSONString(userinfo));
			// Reuses a running MainActivity instead of opening another.
			if (EimApplication.getActivity(MainActivity.class) == null) {
				openActivity(MainActivity.class);
			}
			finish();
		}
	}

	@Override
	public void httpPosterror(BasePostData basePostData) {
		dismissProgressDialog();
		showToast(basePostData.getTag().contains("/user/uploadAvatar") ? "头像上传失败" : "提交失败");
	}

	@Override
	public void httpPostfail(BasePostData basePostData) {
		httpPosterror(basePostData);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	static String[] numbers(int from, int to, String format) {
		// The range is inclusive, so the array holds to - from + 1 strings; numbers(1, 12, "%02d")
		// gives "01" through "12".
		String[] ss = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			ss[i - from] = String.format(format, i);
		}
		return ss;
	}

	/**
	 * 头像：拍照或从相册选择（R.array.photo_type 的顺序）
	 */
	static void choosePhoto(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(R.array.photo_type,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the camera and any other item opens the gallery, following
						// the order of R.array.photo_type.
						if (which == 0) {
							activity.startActivityForResult(new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_CAMERA);
						} else {
							activity.startActivityForResult(new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
									PHOTO_ALBUM);
						}
					}
				}).show();
	}

	/**
	 * 取回的图片显示到 img，并做成上传请求（base64 的 jpg）；没有图片时为 null
	 */
	static DeviceUpUserimgReq avatarReq(Activity activity, int requestCode,
			int resultCode, Intent data, ImageView img) {
		// A cancelled or empty result returns null, so the caller sends no upload.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		Bitmap bitmap = null;
		if (requestCode == PHOTO_CAMERA && data.getExtras() != null) {
			// The camera result is read as the bitmap in the "data" extra; if that extra is
			// missing, there is no image.
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == PHOTO_ALBUM && data.getData() != null) {
			try {
				// 先量尺寸，再按不超过约400像素缩小解码
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass reads only the image size, without decoding pixels.
				o.inJustDecodeBounds = true;
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				BitmapFactory.decodeStream(in, null, o);
				in.close();
				// The divisor is the longest side divided by 400 and is at least 1. A 3000x2000
				// image gives 7, while an image under 800 pixels on its longest side gives 1 and
				// is decoded at full size.
				o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 400);
				o.inJustDecodeBounds = false;
				in = activity.getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in, null, o);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			return null;
		}
		img.setImageBitmap(bitmap);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is encoded as JPEG at quality 80. NO_WRAP keeps the base64 text free of line
		// breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		DeviceUpUserimgReq req = new DeviceUpUserimgReq();
		// The upload is tied to the devicesn from Session, not to usersn.
		req.setDevicesn(Session.instance().getDevicesn());
		req.setAvatarData(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		req.setAvatarSuffix("jpg");
		return req;
	}
}
