/*
 * Builds a two-button dialog from a fixed layout that callers reuse by refilling its title,
 * message and both button labels before each showing. Both buttons share one click listener, which
 * tells them apart by view id.
 */
package com.selvarix.happyskate.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvarix.happyskate.R;

@SuppressLint("InflateParams")
public class TipDialog extends Dialog{
	private TextView title;
	private TextView content;
	private TextView pro_t;
	private TextView sure_t;
	public TipDialog(Context context, View.OnClickListener tipOnclickClickListener) {
		super(context, R.style.show_Progress_Dialog);
		View view=LayoutInflater.from(context).inflate(R.layout.view_dialog, null, false);
		title=(TextView) view.findViewById(R.id.title);
		content=(TextView) view.findViewById(R.id.content);
		pro_t=(TextView) view.findViewById(R.id.pro_t);
		sure_t=(TextView) view.findViewById(R.id.sure_t);
		if(tipOnclickClickListener !=null){
			pro_t.setOnClickListener(tipOnclickClickListener);
			sure_t.setOnClickListener(tipOnclickClickListener);
		}
		setContentView(view);
		// Back press and outside touches won't close it, so the shared listener has to dismiss it.
		setCancelable(false);
	}

	public void show(String titleText,String contentText,String proText,String sureText){
		title.setText(titleText);
		content.setText(contentText);
		pro_t.setText(proText);
		sure_t.setText(sureText);
		show();
	}
}
