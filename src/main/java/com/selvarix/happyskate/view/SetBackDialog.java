/*
 * Shows a screen-wide square grid of background images taken from Session's list, marks one as
 * selected and reports the choice to the caller's Handler. The adapter draws each resource id in
 * an ImageSelView and shows the mark only at selindex; tapping a cell moves selindex and redraws
 * the grid. Both buttons send message 4. The confirm button also puts the resource id in arg1 and
 * the index in arg2, and stores the index in Session; the other button sends the message with no
 * data.
 */
package com.selvarix.happyskate.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.utils.Session;
import com.selvarix.happyskate.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class SetBackDialog extends Dialog {
	/**
	 * Screen width in pixels; the grid is whith by whith and each cell is about a third of it.
	 */
	int whith;
	List<Integer> lists = new ArrayList<Integer>();
	int selindex = 0;
	
	private GridView img_grid;	
	private Context mcontext;
	private Handler handler;
	private TextView pro;
	private TextView sure;

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageSelView imageView;
			if (convertView == null) {
				imageView = new ImageSelView(mcontext);
				convertView = imageView;
			} else {
				imageView = (ImageSelView) convertView;
			}

			// Three cells per row, each a third of the width minus 3dp converted by
			// Utility.dip2px; on a 1080px screen where 3dp is 9px, that gives 360 - 9 = 351px
			// squares.
			imageView.setLayoutParams(new AbsListView.LayoutParams(whith / 3 - Utility.dip2px(mcontext, 3), whith / 3
					- Utility.dip2px(mcontext, 3)));

			imageView.setDate(lists.get(position));
			// Recycled views are reset both ways, otherwise a reused cell could keep an old mark.
			if (selindex == position) {
				imageView.setSel(true);
			} else {
				imageView.setSel(false);
			}
			return convertView;
		}
	};
	
	public SetBackDialog(Context context,Handler _handler) {
		super(context,R.style.Theme_Progress_Dialog);
		this.handler =_handler;
		mcontext = context;
		whith = Utility.getMetrics(mcontext).widthPixels;
		View view = LayoutInflater.from(context).inflate(R.layout.view_setback, null, false);
		// Replaces the empty list set at the field; the adapter reads this field directly, so it
		// sees the Session list.
		lists = Session.instance().getBackList();
		img_grid = (GridView) view.findViewById(R.id.img_grid);
		pro = (TextView) view.findViewById(R.id.pro);
		sure = (TextView) view.findViewById(R.id.sure);
		// The grid is a square as wide as the screen, placed below the confirm view.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(whith, whith);
		lp.addRule(RelativeLayout.BELOW, R.id.sure);
		img_grid.setLayoutParams(lp);
		
		pro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The arguments are left at 0, so the receiver gets message 4 with no image id and
				// no position.
				if (handler != null)
					handler.sendEmptyMessage(4);
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (handler != null){
					Message msg = new Message();
					msg.what = 4;
					// arg1 carries the drawable id of the marked image and arg2 its position in
					// the list.
					msg.arg1 = lists.get(selindex);
					msg.arg2 = selindex;
					handler.sendMessage(msg);
					Session.instance().setBackId(selindex);
				}
			}
		});
		
		// indexOf gives -1 when the stored value is not in the list, and then no cell is marked.
		selindex = lists.indexOf(Session.instance().getBackId());
		setContentView(view);
		// Back and outside taps do not close the dialog, so only the buttons' handler side can end
		// it.
		setCancelable(false);
		img_grid.setAdapter(mAdapter);
		img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				selindex = position;
				// Redraws the visible cells so the old mark clears and the new one appears.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Grid cell: an image plus an overlay mark, shown or hidden by setSel.
	 */
	public class ImageSelView extends LinearLayout {
		public boolean issel = false;
		Context mContext;
		private ImageView img;
		private ImageView imagesel;

		public ImageSelView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			mContext = context;
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.item_sel_image, this);
			img = (ImageView) findViewById(R.id.image);
			imagesel = (ImageView) findViewById(R.id.image_sel);
		}

		public void setDate(int res) {
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setImageResource(res);
		}

		public void setSel(boolean sel) {
			issel = sel;
			if (sel) {
				imagesel.setVisibility(View.VISIBLE);
			} else {
				imagesel.setVisibility(View.GONE);
			}
		}
	}
}
