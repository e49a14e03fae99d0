/*
 * Shows a non-cancelable dialog with one, two or three WheelView pickers and reports the choice to
 * a Handler. showcontent must run before the confirm button is pressed, since it sets the mode and
 * the arrays that the click handler reads. In two-wheel mode the province and city data come from
 * the provincelists.xml asset and are held in items. Wheel1 lists provinces, and moving it swaps
 * wheel2's adapter to that province's cities. Confirm sends message 2 carrying the hyphen-joined
 * selection, and the other button sends a bare message 1.
 */
package com.selvarix.happyskate.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvarix.happyskate.R;
import com.selvarix.happyskate.utils.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("InflateParams")
public class WheelDialog extends Dialog {
	/**
	 * Used both to inflate wheel rows and to open the XML assets.
	 */
	private Context mcontext;
	/**
	 * Set by showcontent. Before that call it is 0, which falls to the default branches, so
	 * confirm would send an empty selection.
	 */
	private int state;
	private String[] items1;
	private String[] items2;
	private String[] items3;
	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;

	private TextView pro;
	private TextView sure;

	private Handler handler;
	public static final int ONE_WHEEL = 1;
	public static final int TWO_WHEEL = 2;
	public static final int THREE_WHEEL = 3;
	/**
	 * Stays null until initCityss parses the asset. Since it is loaded only while null, later
	 * showcontent calls reuse the same list.
	 */
	private List<Province> items;

	/**
	 * The bottom panel whose height showcontent sets for each mode.
	 */
	private RelativeLayout conent;

	public WheelDialog(Context context,Handler _handler) {
		super(context, R.style.Theme_Progress_Dialog);
		this.handler = _handler;
		mcontext = context;
		View view = LayoutInflater.from(mcontext).inflate(R.layout.view_wheel,
				null, false);
		wheel1 = (WheelView) view.findViewById(R.id.wheel1);
		wheel2 = (WheelView) view.findViewById(R.id.wheel2);
		wheel3 = (WheelView) view.findViewById(R.id.wheel3);
		conent = (RelativeLayout) view.findViewById(R.id.conent);
		pro = (TextView) view.findViewById(R.id.pro);
		sure = (TextView) view.findViewById(R.id.sure);

		pro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(handler != null){
					// Message 1 carries no payload.
					handler.sendEmptyMessage(1);
				}
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(handler != null){
					Message msg = new Message();
					msg.what  = 2;
					String selection = "";

					// For example, THREE_WHEEL with the wheels at 2, 0 and 5 gives items1[2] + "-"
					// + items2[0] + "-" + items3[5].
					switch (state) {
					case ONE_WHEEL:
						selection = items1[wheel1.getCurrentItem()];
						break;
					case TWO_WHEEL:
						if(items != null){
							// Wheel2's index is a city within the province at wheel1. That holds
							// because the wheel1 listener keeps wheel2's adapter on that
							// province's cities.
							selection = items.get(wheel1.getCurrentItem()).getName()+"-"+items.get(wheel1.getCurrentItem()).getCity(wheel2.getCurrentItem());
						}else{
							// Fixed text matching the single-entry fallback wheels that
							// showcontent sets when items is null.
							selection = "广东省-广州市";
						}
						break;
					case THREE_WHEEL:
						selection = items1[wheel1.getCurrentItem()] +"-"+items2[wheel2.getCurrentItem()]+"-"+items3[wheel3.getCurrentItem()];
						break;

					default:
						break;
					}
					
					msg.obj =selection;
					handler.sendMessage(msg);
				}
			}
		});

		wheel1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Resets wheel2 to 0 so its index stays within the new, possibly shorter, city
				// list.
				if (state == TWO_WHEEL && items != null) {

					wheel2.setViewAdapter(new myAdapter(items.get(newValue).getCitys()));
					wheel2.setCurrentItem(0);
				}

			}
		});

		setContentView(view);
		// The back key cannot close the dialog.
		setCancelable(false);

	}

	/**
	 * currentString holds one hyphen-separated part per visible wheel. The two-wheel mode ignores
	 * the array arguments and uses the parsed province list instead.
	 */
	public void showcontent(int _state, String[] _items1, String[] _items2,
			String[] _items3, String currentString) {
		this.state = _state;
		this.items1 = _items1;
		this.items2 = _items2;
		this.items3 = _items3;
		switch (state) {
		case ONE_WHEEL:
			
			// Fewer than three entries get the 200-high panel; all other cases use 300, in dp.
			if(items1.length<3){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Session.instance().sd*200));
				// The anchor value MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so
				// the panel is pinned to the bottom.
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
				conent.setLayoutParams(lp);
			}else{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Session.instance().sd*300));
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
				conent.setLayoutParams(lp);
			}
			
			wheel1.setViewAdapter(new myAdapter(items1));

			Log.d("getview",String.valueOf(getIndex(items1, currentString)));
			// An unmatched currentString leaves wheel1 on its first entry.
			wheel1.setCurrentItem(getIndex(items1, currentString));

			wheel2.setVisibility(View.GONE);
			wheel3.setVisibility(View.GONE);

			break;
		case TWO_WHEEL:
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Session.instance().sd*300));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
			conent.setLayoutParams(lp);

			if(items==null){
				initCityss();
			}

			try {
				wheel2.setVisibility(View.VISIBLE);
				wheel3.setVisibility(View.GONE);

				if (items != null) {

					wheel1.setViewAdapter(new myAdapter(itenToArry()));

					// For "P-C", the province is found through getIndex and the city by exact
					// indexOf. A string without "-" throws at strings[1]; the catch then leaves
					// the wheels as already set.
					String[] strings = currentString.split("-");
					int provinceIndex = getIndex(itenToArry(), strings[0]);
					// Wheel2's position is set after wheel1's because moving wheel1 can fire the
					// changing listener, which resets wheel2 to 0.
					wheel2.setViewAdapter(new myAdapter(items.get(provinceIndex).getCitys()));
					wheel1.setCurrentItem(provinceIndex);
					wheel2.setCurrentItem(items.get(provinceIndex).getCitysList()
							.indexOf(strings[1]));
				} else {
					// Used when the asset yielded no list.
					wheel1.setViewAdapter(new myAdapter(new String[] { "广东" }));
					wheel1.setCurrentItem(0);
					wheel2.setViewAdapter(new myAdapter(new String[] { "广州" }));
					wheel2.setCurrentItem(0);
				}

			} catch (Exception e) {
			}

			break;

		case THREE_WHEEL:

			RelativeLayout.LayoutParams timeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Session.instance().sd*300));
			timeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
			conent.setLayoutParams(timeLp);

			wheel1.setViewAdapter(new myAdapter(items1));
			wheel2.setViewAdapter(new myAdapter(items2));
			wheel3.setViewAdapter(new myAdapter(items3));
			wheel2.setVisibility(View.VISIBLE);
			wheel3.setVisibility(View.VISIBLE);

			// This mode needs at least three parts; a shorter string throws at strings[1] or
			// strings[2], with no catch here.
			String[] strings = currentString.split("-");

			wheel1.setCurrentItem(getIndex(items1, strings[0]));

			wheel2.setCurrentItem(getIndex(items2, strings[1]));
			wheel3.setCurrentItem(getIndex(items3, strings[2]));
			break;
		default:
			break;
		}

	}

	/**
	 * Adapts a fixed String array to a wheel. Contents change by setting a new adapter, not by
	 * notifying observers.
	 */
	public class myAdapter implements WheelViewAdapter {
		public String[] itemss;

		public myAdapter(String[] items) {
			this.itemss = items;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {

			TextView textView = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.wheel_item, null);

				textView = (TextView) convertView.findViewById(R.id.textView15);
				// The tag caches the TextView so that reused rows skip findViewById.
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}

			textView.setText(itemss[index]);

			return convertView;
		}

		@Override
		public int getItemsCount() {
			// A null array passed in would throw here.
			return itemss.length;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		/**
		 * No observers are stored because an adapter's array never changes after construction.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

	}

	/**
	 * Names keep list order, so index i on wheel1 maps to items.get(i).
	 */
	private String[] itenToArry() {
		String[] ss = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ss[i] = items.get(i).getName();
		}
		return ss;
	}

	// Index of the first entry equal to or contained in the string; 0 when none matches.
	private int getIndex(String[] strings, String string) {
		int i = 0;
		for (i = 0; i < strings.length; i++) {
			// The first match wins. For example, with entries {"ab", "cd"} and string "xcdy", "ab"
			// fails and "cd" is contained, giving 1.
			if (string.equals(strings[i]) || string.contains(strings[i]))
				return i;
		}
		return 0;
	}

	/**
	 * A province name plus its city names, in the order they were added.
	 */
	public class Province {

		String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void addcity(String city) {
			citysList.add(city);
		}

		public List<String> getCitysList() {
			return citysList;
		}

		List<String> citysList = new ArrayList<String>();

		/**
		 * Returns a new array, so the adapter does not share the list.
		 */
		public String[] getCitys() {
			String[] ss = new String[citysList.size()];
			for (int i = 0; i < citysList.size(); i++) {
				ss[i] = citysList.get(i);
			}
			return ss;
		}

		/**
		 * An index outside the list throws IndexOutOfBoundsException.
		 */
		public String getCity(int index) {
			return citysList.get(index);
		}

	}

	/**
	 * Parses provinceList.xml, where a province element's value attribute gives the name and
	 * nested city elements' value attributes give the cities.
	 */
	private void initCitys() {
		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream inStream = mcontext.getAssets().open("provinceList.xml");
			parser.setInput(inStream, "UTF-8");
			int evtType = parser.getEventType();
			Province province = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at the first event. If parsing fails midway, items holds
					// the provinces completed so far.
					items = new ArrayList<Province>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("province")) {
						province = new Province();
						province.setName(parser.getAttributeValue(null, "value"));
					}

					// City tags that appear outside an open province are skipped.
					if (province != null) {
						if (name.equalsIgnoreCase("city")) {
							province.addcity(parser.getAttributeValue(null,
									"value"));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A province is appended only at its closing tag, so an unclosed one is
					// dropped.
					if (parser.getName().equalsIgnoreCase("province")
							&& province != null) {
						items.add(province);
						province = null;
					}
					break;
				}
				evtType = parser.next();
			}
			inStream.close();
		} catch (XmlPullParserException | IOException e) {
		}
	}

	/**
	 * Parses provincelists.xml, where each dict element is one province. Its key text is the name
	 * and its string texts are the cities.
	 */
	private void initCityss() {
		XmlPullParser parser = Xml.newPullParser();
		// Read or parse errors are swallowed, leaving items null or partly filled.
		try {
			InputStream inStream = mcontext.getAssets().open("provincelists.xml");
			parser.setInput(inStream, "UTF-8");
			int evtType = parser.getEventType();
			Province province = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					items = new ArrayList<Province>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {
						province = new Province();
					}

					if (province != null) {
						if (name.equalsIgnoreCase("string")) {
							// nextText consumes the element through its end tag, so the switch
							// never sees that END_TAG.
							province.addcity(parser.nextText());
						}
						if(name.equalsIgnoreCase("key")){
							province.setName(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing a dict commits the province built since its start tag.
					if (parser.getName().equalsIgnoreCase("dict")
							&& province != null) {
						items.add(province);
						province = null;
					}
					break;
				}
				evtType = parser.next();
			}
			inStream.close();
		} catch (XmlPullParserException | IOException e) {
		}
	}

}
