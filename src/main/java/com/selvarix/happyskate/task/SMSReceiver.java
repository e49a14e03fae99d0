/*
 * Broadcast receiver that rebuilds the text of an incoming SMS from its PDUs, takes the first
 * standalone run of 4 to 6 digits and passes it to the listener given at construction.
 */
package com.selvarix.happyskate.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

/**
 * 短信广播接收器：从收到的短信中取出验证码（4-6位数字）交给监听器自动填入。
 */
public class SMSReceiver extends BroadcastReceiver {
	/**
	 * The lookarounds reject runs inside longer numbers: "12345678" yields nothing, while "code
	 * 123456, ref 99" yields 123456.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
	private SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.get("pdus") == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (Object pdu : (Object[]) bundle.get("pdus")) {
			body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			listener.onReadVerifyCode(matcher.group());
		}
	}
}
