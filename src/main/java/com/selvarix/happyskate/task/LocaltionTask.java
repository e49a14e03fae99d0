/*
 * Starts periodic device location updates and stores each usable fix in the Session singleton. The
 * background step does nothing and returns 0, so the real work begins in onPostExecute on the main
 * thread. That step builds the LocationClient, registers the inner listener, and sets GPS,
 * address, coordinate type, a 2000 ms scan span and a 10000 ms timeout before starting it. The
 * isfirst flag given to the constructor decides whether fixes go to the first or the last location
 * slot in Session.
 */
package com.selvarix.happyskate.task;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selvarix.happyskate.utils.Session;

public class LocaltionTask extends AsyncTask<String, Integer, Integer> {

	private Context mContext;

	private boolean isfirst;

	public LocationClient mLocationClient = null;
	/**
	 * Created once per task, so the same listener instance is registered in startLocationClient
	 * and unregistered in onCancelled.
	 */
	public BDLocationListener myListener = new PengmiLocationListener();

	public LocaltionTask(Context context, boolean isfirst) {
		super();
		this.mContext = context;
		this.isfirst = isfirst;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// mLocationClient stays null until onPostExecute runs, and a cancelled task does not reach
		// onPostExecute, so this check keeps an early cancel from failing.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(String... params) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		startLocationClient();
		super.onPostExecute(result);
	}

	private void startLocationClient() {
		mLocationClient = new LocationClient(mContext); // 声明LocationClient类

		mLocationClient.registerLocationListener(myListener);// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");
		option.setScanSpan(2 * 1000);
		option.setTimeOut(10000);// 超时时间
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public final class PengmiLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if ((location == null) || (location.getLocType() == BDLocation.TypeServerError)) {
				return;
			}
			if (location.getLocType() == BDLocation.TypeGpsLocation // gps定位结果
					|| location.getLocType() == BDLocation.TypeCacheLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation // 离线定位结果
					|| location.getLocType() == BDLocation.TypeOffLineLocationFail
					|| location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail
					|| location.getLocType() == BDLocation.TypeNetWorkLocation // 网络定位结果
			) {
				// isfirst never changes after construction, so every callback of this task
				// overwrites the same Session slot with the newest fix.
				if (isfirst) {
					Session.instance().setFirstBDLocation(location);
				} else {
					Session.instance().setLastBDLocation(location);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
}
