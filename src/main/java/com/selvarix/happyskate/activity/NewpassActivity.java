/*
 * Lets the user set a new password for the phone number passed in by the launching screen. The
 * confirm button checks both fields locally, then posts the phone and password to the reset
 * endpoint through the httpost helper of ActivitySupport. The inherited callbacks report the
 * outcome, and only a true result closes the screen.
 */
package com.selvarix.happyskate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.NewPassReq;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NewpassActivity extends ActivitySupport {
	@ViewInject(R.id.back)private ImageView back;
	@ViewInject(R.id.pass_edit)private EditText pass_edit;
	@ViewInject(R.id.sure_edit)private EditText sure_edit;
	@ViewInject(R.id.sure_button)private ImageView sure_button;
	@ViewInject(R.id.reg_fsyzm)private Button reg_fsyzm;
	private String phone;
	
	private String pass;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpass);	
		ViewUtils.inject(this);
		// Requires the launching intent to carry extras with a "phone" key. It is read only once,
		// here, so a later intent delivered through onNewIntent does not change it.
		phone = getIntent().getExtras().getString("phone");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * reg_fsyzm is bound here but has no case below, so its clicks fall to default and do nothing.
	 */
	@OnClick({R.id.back,R.id.reg_fsyzm,R.id.sure_button})
	public void click(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Checks run in order, and each failure shows one toast and stops: empty password, fewer
		// than 6 characters, empty confirmation, then mismatch. For example, "abc12" stops at the
		// length check before the confirmation field is read.
		case R.id.sure_button:    ////点击了确定按钮……
			pass = pass_edit.getEditableText().toString();
			if (pass.isEmpty()||pass.length()<1) {
				Toast.makeText(this,"请输入密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (pass.length()<6) {
				Toast.makeText(this,"密码不能少于6位！", Toast.LENGTH_SHORT).show();
				break;
			}
			String spass = sure_edit.getEditableText().toString();
			if (spass.isEmpty()||spass.length()<1) {
				Toast.makeText(this,"请确认密码！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (spass.equals(pass)) {
				NewPassReq newPassReq=new NewPassReq(phone, pass);
				httpost("/user/resetPassword", newPassReq);
			}else{
				Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void httpPostSucces(BasePostData basePostData) {
		// A reply with null data shows nothing and leaves the screen open. A false result also
		// keeps the screen open, so the user can retry.
		if (basePostData.getData()!=null) {
			BaseResponse baseResponse = (BaseResponse)basePostData.getData();
			if (baseResponse.getResult()) {
				showToast("修改密码成功！");
				finish();
			}else{
				showToast("修改密码失败！");
			}
		}
	}
	@Override
	public void httpPosterror(BasePostData basePostData) {
		Log.d("RegisterActivity",basePostData.getData().toString());
		showToast("修改密码失败！");
	}
	@Override
	public void httpPostfail(BasePostData basePostData) {
		Log.d("RegisterActivity",basePostData.getData().toString());
		showToast("修改密码失败！");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
