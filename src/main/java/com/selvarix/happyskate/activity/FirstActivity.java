/*
 * Shows the first-run guide pager: one page per entry in PAGE_COLORS, each inflated from the same
 * layout with a different background. Two indicator images are lit to match the selected page.
 * Tapping the last page routes to login, profile setup or the main screen and then closes the
 * guide.
 */
package com.selvarix.happyskate.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.global.ActivitySupport;
import com.selvarix.happyskate.utils.Session;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次打开的引导页，点击最后一页进入（与启动页相同的跳转）
 */
public class FirstActivity extends ActivitySupport {
	@ViewInject(R.id.viewpaper)
	private ViewPager viewpaper;
	@ViewInject(R.id.switch_btn1)
	private ImageView switch_btn1;
	@ViewInject(R.id.switch_btn2)
	private ImageView switch_btn2;

	private static final int[] PAGE_COLORS = { 0xff3a8ee6, 0xff36b37e };
	private List<View> pages = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		ViewUtils.inject(this);
		// The first open is recorded as soon as the screen is created, so leaving the guide early
		// still counts.
		Session.instance().setFirstOpen();
		for (int i = 0; i < PAGE_COLORS.length; i++) {
			View page = LayoutInflater.from(this).inflate(R.layout.view_first,
					null);
			page.findViewById(R.id.img).setBackgroundColor(PAGE_COLORS[i]);
			pages.add(page);
		}
		// Only the last page gets a click listener. Taps on earlier pages do nothing, and the user
		// has to swipe to the end.
		pages.get(pages.size() - 1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoNext();
					}
				});
		viewpaper.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Pages are pre-built views that are reused on every instantiate. The view itself is
			// returned as the key, which is why isViewFromObject compares by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
		viewpaper.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		setIndicator(0);
	}

	private void setIndicator(int position) {
		// There are exactly two indicators, one per color. The selected one is opaque white and
		// the other uses the same white with alpha 0x66.
		switch_btn1.setBackgroundColor(position == 0 ? 0xffffffff : 0x66ffffff);
		switch_btn2.setBackgroundColor(position == 1 ? 0xffffffff : 0x66ffffff);
	}

	/**
	 * 未登录去登录，未填写个人信息去填写，否则进入主界面
	 */
	private void gotoNext() {
		if (Session.instance().isNotLogin()) {
			openActivity(LoginActivity.class);
		} else if (Session.instance().getSubmitDetail()) {
			openActivity(MainActivity.class);
		} else {
			openActivity(PersoninfoActivity.class);
		}
		// Finishing takes the guide off the back stack, so Back from the next screen does not
		// return to it.
		finish();
	}
}
