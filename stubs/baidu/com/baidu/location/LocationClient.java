// Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls,
// written from its callers. 位置取自 Android 的 LocationManager（各个已启用 provider 的 getLastKnownLocation 中最新的一个），
// start() 后在主线程交给已注册的监听；scanSpan >= 1000 时按该间隔反复定位直到 stop()。没有位置时不回调。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			// Only fixes the system already holds are read here, and no provider is asked for a
			// new one, so each scan can hand listeners the same old position again, whereas
			// Baidu's SDK actively requests fresh locations.
			Location last = lastKnownLocation();
			if (last != null) {
				BDLocation location = new BDLocation(last);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			// 监听里可能已调用 stop()
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
