// Stand-in for Baidu Location SDK: LocationClient, fed by a GPS track file named by the system property "happyskate.gpsTrack".
// Track file (UTF-8): one fix per line "lat,lng[,province,city,street]"; blank lines and lines starting with # are skipped.
// start() reads the file from its first line; the first fix is posted at once and one more every scan span (scanSpan < 1000:
// only one), to the listeners on the main looper, as TypeGpsLocation with radius 10 m. At the end of the file, or after stop(),
// nothing more is delivered. No property or no readable file: no fixes.
package com.baidu.location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationClient {

	private static final String TRACK_PROPERTY = "happyskate.gpsTrack";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocation> fixes;
	private int next;
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started || next >= fixes.size()) {
				return;
			}
			BDLocation fix = fixes.get(next++);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
			}
			if (started && option.scanSpan >= 1000 && next < fixes.size()) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		fixes = readTrack();
		next = 0;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private static List<BDLocation> readTrack() {
		List<BDLocation> list = new ArrayList<BDLocation>();
		String path = System.getProperty(TRACK_PROPERTY);
		if (path == null) {
			return list;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",", -1);
				list.add(new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(f[0].trim()),
						Double.parseDouble(f[1].trim()), 10f, field(f, 2), field(f, 3), field(f, 4)));
			}
		} catch (IOException e) {
			Log.w("LocationClient", "track file not read: " + path, e);
		}
		return list;
	}

	private static String field(String[] f, int i) {
		return i < f.length ? f[i].trim() : null;
	}
}
