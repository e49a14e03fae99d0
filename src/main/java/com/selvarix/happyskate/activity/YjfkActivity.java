/*
 * Shows a feedback thread and lets the user post new feedback. onCreate requests the existing
 * list, and the success callback turns each returned item into a FeedBackView appended to
 * fk_content. The send button posts the typed text and shows a progress dialog. On a successful
 * reply the same text, kept in conString, is appended locally with the current time instead of
 * reloading the list. The error and fail callbacks act only on the post request, so a failed list
 * load leaves the thread empty.
 */
package com.selvarix.happyskate.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.model.BasePostData;
import com.selvarix.happyskate.model.BaseResponse;
import com.selvarix.happyskate.model.SendYjfkReq;
import com.selvarix.happyskate.model.YjfkReq;
import com.selvarix.happyskate.model.YjfkResq;
import com.selvarix.happyskate.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class YjfkActivity extends ActivitySupport {
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.fk_txt)
	private EditText fk_txt ;
	@ViewInject(R.id.send)
	private Button send;
	@ViewInject(R.id.fk_content)
	private LinearLayout fk_content;
	String conString;
	@ViewInject(R.id.text)
	private TextView text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yifk);
		ViewUtils.inject(this);
		
		// The window resizes when the soft keyboard opens rather than being overlapped by it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		
		this.closeInput();
		
		YjfkReq yjfkReq = new YjfkReq();
		httpost("/feedback/list", yjfkReq);
	}
	
	@Override
	public void httpPostSucces(BasePostData httpResultData){
		//意见反馈列表
		if (httpResultData.getTag().contains("/feedback/list")) {
			BaseResponse baseResponse = (BaseResponse) httpResultData.getData();
			if (baseResponse.getResult()) {
				// The response data is turned back into a JSON string and parsed into YjfkResq
				// objects. Items are appended in the order received, below any views already
				// present.
				List<YjfkResq> yjfkResqs = JSON.parseArray(baseResponse.getData().toString(),YjfkResq.class);
				if (yjfkResqs == null || yjfkResqs.size() <= 0) {
					return;
				}else {
					for (int i = 0; i < yjfkResqs.size(); i++) {
					FeedBackView feedBackView = new FeedBackView(YjfkActivity.this);
						feedBackView.setDate(yjfkResqs.get(i));
						fk_content.addView(feedBackView);
					}
				}
			}else {
				return;
			}
		}
		//发送反馈
		else if(httpResultData.getTag().contains("/feedback/post")){	
			this.dismissProgressDialog();
			BaseResponse baseResponse = (BaseResponse) httpResultData.getData();
			if (baseResponse.getResult()) {
				// The local entry is typed "FB", so setDate draws it in content1, the same slot as
				// list items of that type.
				YjfkResq yjfkResq = new YjfkResq();
				// The time shown comes from DateUtils on the device, not from the server response.
				yjfkResq.setCreateTime(DateUtils.getCurrenttime());
				yjfkResq.setContent(conString);
				yjfkResq.setType("FB");
				
				FeedBackView feedBackView = new FeedBackView(YjfkActivity.this);
				feedBackView.setDate(yjfkResq);
				fk_content.addView(feedBackView);
				
				fk_txt.setText("");
				this.closeInput();
			}else {
				this.showToast("发送失败！");
			}
		}
	}
	
	//请求出错
	@Override
	public void httpPosterror(BasePostData httpResultData){
		if(httpResultData.getTag().contains("/feedback/post")){
			this.dismissProgressDialog();
			this.showToast("发送失败！");
		}
	}
	
	//请求失败
	@Override
	public void httpPostfail(BasePostData httpResultData){
		if(httpResultData.getTag().contains("/feedback/post")){
			this.dismissProgressDialog();
			this.showToast("发送失败！");
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick({R.id.back,R.id.send})
	public void click(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
				
			//反馈	
			case R.id.send:
				// conString is a field so the success callback can read the text that was sent; it
				// holds whatever the last tap of send captured.
				conString = this.fk_txt.getText().toString();
				
				//非空判定
				if (conString.isEmpty() || conString.length() < 1) {
					this.showToast("请输入反馈内容！");
					return;
				}
				
				SendYjfkReq sendYjfkReq = new SendYjfkReq(conString);
				// The post is issued before the dialog is shown. The success, error and fail paths
				// for this tag each dismiss it.
				httpost("/feedback/post", sendYjfkReq);
				this.showProgressDialog("正在发送!");
				break;
	
			default:
				break;
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
    /**
     * A non-static inner class, so each view holds a reference to the activity. It inflates
     * item_yjfk into itself and fills the two content views through setDate.
     */
    public class FeedBackView extends RelativeLayout {
	    Context mContext;
	    private TextView time;
	    private TextView content;
	    private TextView content1;

	    public FeedBackView(Context context) {
	    super(context);
	    init(context);
	    }

	    @SuppressWarnings("deprecation")
		private void init(Context context) {
	    this.mContext = context;
	    LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

	    inflater.inflate(R.layout.item_yjfk, this);

	
	    time = (TextView)findViewById(R.id.time);
	    content = (TextView)findViewById(R.id.content);
	    content1 = (TextView)findViewById(R.id.content1);

	    }
	
	    //数据处理方法
	    public void setDate(YjfkResq item){
	    	time.setText(item.getCreateTime());
	    	if (item.getType().equals("FB")) {
	    		content.setVisibility(View.GONE);
	    		content1.setVisibility(View.VISIBLE);
	    		content1.setText(item.getContent());
			}else{			
				content1.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				content.setText(item.getContent());
			}
	    }
	}
}
