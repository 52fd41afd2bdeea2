/*
 * Tracks whether a Wi-Fi network and an internet-capable cellular network are available, and
 * passes each change to the NetRequestCallbacks registered for that type. init must run first to
 * create the callback lists and fetch ConnectivityManager. The first listen for a type files one
 * system network request, whose callback stores the current Network and dispatches the event.
 * Listeners added after the first system event get the known state replayed at once. cancel only
 * removes a callback, while release tears down both system requests and lists, so init is needed
 * again before further use.
 */
package com.tortetec.update.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NetMonitor {
	private static final String TAG = NetMonitor.class.getSimpleName();

	public static final int NET_CELLULAR = 1;
	public static final int NET_WIFI = 2;
	private final int EVENT_AVAILABLE = 1;
	private final int EVENT_LOST = 2;

	/**
	 * Each flag is set by the first system event of its type and cleared only by release; until
	 * then a new listener gets no replay and waits for the system callback.
	 */
	private boolean mWifiNetStateInitialized = false;
	private boolean mCellularNetStateInitialized = false;
	private ConnectivityManager mConnectivityManager = null;
	private WifiManager mWifiManager = null;
	private static NetMonitor mInstance = null;
	/**
	 * Created lazily in requestCellularNet and requestWifiNet; a non-null value means the request
	 * is already filed, so it is not filed again until release nulls it.
	 */
	private ConnectivityManager.NetworkCallback mSystemWifiNetCb = null;
	private ConnectivityManager.NetworkCallback mSystemCellularNetCb = null;
	private List<NetRequestCallback> mUserWifiNetRequestCbCache = null;
	private List<NetRequestCallback> mUserCellularNetRequestCbCache = null;
	/**
	 * The last network the system reported available, or null after onLost or before any event.
	 */
	private Network mWifiNet = null;
	private Network mCellularNet = null;

	private Context mContext;

	private NetMonitor() { }

	/**
	 * Creates the instance the first time it is seen as null; listen does nothing on it until init
	 * has run.
	 */
	public static NetMonitor getInstance() {
		if (mInstance == null) {
			synchronized (NetMonitor.class) {
				mInstance = new NetMonitor();
			}
		}

		return mInstance;
	}

	/**
	 * Calling init again replaces both callback lists, dropping earlier registrations. The lists are
	 * synchronized, as the system's callbacks read them on another thread. WifiManager is taken
	 * from the application context.
	 */
	public void init(Context context) {
		mUserWifiNetRequestCbCache = Collections.synchronizedList(new ArrayList<NetRequestCallback>());
		mUserCellularNetRequestCbCache = Collections.synchronizedList(new ArrayList<NetRequestCallback>());
		mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager)context.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);

		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Types other than NET_CELLULAR and NET_WIFI are ignored. A null cb is never stored, but while
	 * the state is still unknown it still makes the system request if none is filed.
	 */
	public void listen(int reqNetType, NetRequestCallback cb) {
		if (reqNetType == NET_CELLULAR) {
			requestCellularNet(cb);
		} else if (reqNetType == NET_WIFI) {
			requestWifiNet(cb);
		}
	}

	/**
	 * Callbacks run over a copy of the list, so one that calls listen, cancel or release during
	 * dispatch (UpdateService releases in its callback) does not throw
	 * ConcurrentModificationException.
	 */
	private void dispatchNetStateChangedEvent(int netType, int eventCode, Network net) {
		List<NetRequestCallback> targetUserRequestCbList = null;
		if (netType == NET_CELLULAR) {
			targetUserRequestCbList = mUserCellularNetRequestCbCache;
		} else if (netType == NET_WIFI){
			targetUserRequestCbList = mUserWifiNetRequestCbCache;
		}

		if (targetUserRequestCbList == null) { return; }
		NetRequestCallback cbTarget;
		for(Iterator<NetRequestCallback> it = new ArrayList<>(targetUserRequestCbList).iterator(); it.hasNext();){
			cbTarget = it.next();
			if (cbTarget == null) { continue; }
			if (eventCode == EVENT_AVAILABLE) {
				cbTarget.onAvailable(netType, net);
			} else if (eventCode == EVENT_LOST) {
				cbTarget.onLost(netType, net);
			}
		}
	}

	/**
	 * Below API 21 this only logs an error, and before init or after release it returns early
	 * because the manager or list is null.
	 */
	private void requestCellularNet(NetRequestCallback cb) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mConnectivityManager == null) { return; }
			if (mUserCellularNetRequestCbCache == null) { return; }
			// contains decides both whether to add cb and whether to replay, so listening again
			// with a callback already in the list changes nothing once the request is filed.
			boolean requestRegistered = mUserCellularNetRequestCbCache.contains(cb);
			if (!requestRegistered) {
				if (cb != null) {
					mUserCellularNetRequestCbCache.add(cb);
				}
			}

			// Example: if the last system event was onLost, mCellularNet is null and a new cb gets
			// onLost(NET_CELLULAR, null) right away; after onAvailable it gets the stored Network
			// instead. Returning here skips filing, which has already happened because the state
			// can only be known through the system callback.
			if (mCellularNetStateInitialized && !requestRegistered) {
				if (cb != null) {
					if (mCellularNet == null) {
						cb.onLost(NET_CELLULAR, null);
					} else {
						cb.onAvailable(NET_CELLULAR, mCellularNet);
					}
				}
				return;
			}

			if (mSystemCellularNetCb == null) {
				// Matches cellular transport with internet capability; the request stays active
				// until release unregisters the callback.
				NetworkRequest request = new NetworkRequest.Builder()
						.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
						.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
						.build();
				mSystemCellularNetCb = new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						super.onAvailable(network);
						// The network is stored before dispatch, so a listener that calls
						// getCellularNet sees the new value.
						mCellularNet = network;
						if (!mCellularNetStateInitialized) {
							mCellularNetStateInitialized = true;
						}

						dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_AVAILABLE, network);
					}

					@Override
					public void onLost(Network network) {
						super.onLost(network);
						mCellularNet = null;
						if (!mCellularNetStateInitialized) {
							mCellularNetStateInitialized = true;
						}
						dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_LOST, network);
					}
				};
				mConnectivityManager.requestNetwork(request, mSystemCellularNetCb);
			}
		} else {
			Log.e(TAG, "unsupported operation with your system version.");
		}
	}

	/**
	 * Same steps as requestCellularNet for Wi-Fi, except the request requires
	 * NET_CAPABILITY_NOT_RESTRICTED rather than NET_CAPABILITY_INTERNET.
	 */
	private void requestWifiNet(NetRequestCallback cb) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mConnectivityManager == null) { return; }
			if (mUserWifiNetRequestCbCache == null) { return; }
			boolean requestRegistered = mUserWifiNetRequestCbCache.contains(cb);
			if (!requestRegistered) {
				if (cb != null) {
					mUserWifiNetRequestCbCache.add(cb);
				}
			}

			if (mWifiNetStateInitialized && !requestRegistered) {
				if (cb != null) {
					if (mWifiNet == null) {
						cb.onLost(NET_WIFI, null);
					} else {
						cb.onAvailable(NET_WIFI, mWifiNet);
					}
				}
				return;
			}

			if (mSystemWifiNetCb == null) {
				NetworkRequest request = new NetworkRequest.Builder()
						.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
						.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
						.build();
				mSystemWifiNetCb = new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						super.onAvailable(network);
						mWifiNet = network;
						if (!mWifiNetStateInitialized) {
							mWifiNetStateInitialized = true;
						}
						dispatchNetStateChangedEvent(NET_WIFI, EVENT_AVAILABLE, network);
					}

					@Override
					public void onLost(Network network) {
						super.onLost(network);
						mWifiNet = null;
						if (!mWifiNetStateInitialized) {
							mWifiNetStateInitialized = true;
						}
						dispatchNetStateChangedEvent(NET_WIFI, EVENT_LOST, network);
					}
				};
				mConnectivityManager.requestNetwork(request, mSystemWifiNetCb);
			}
		} else {
			Log.e(TAG, "unsupported operation with your system version.");
		}
	}

	public Network getCellularNet() {
		return mCellularNet;
	}

	public Network getWifiNet() {
		return mWifiNet;
	}

	/**
	 * Nothing happens for a null callback, below API 21, or once the manager is gone.
	 */
	private void unregisterSystemNetworkRequest(ConnectivityManager.NetworkCallback
														callbackTarget) {
		if (callbackTarget == null) { return; }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mConnectivityManager != null) {
				mConnectivityManager.unregisterNetworkCallback(callbackTarget);
			}
		}
	}

	/**
	 * Only removes cb from its list; the system request stays filed and the stored network keeps
	 * updating until release. An absent cb or an unknown type changes nothing.
	 */
	public void cancel(int reqNetType, NetRequestCallback cb) {
		if (reqNetType == NET_CELLULAR) {
			if (mUserCellularNetRequestCbCache != null) {
				mUserCellularNetRequestCbCache.remove(cb);
			}
		} else if (reqNetType == NET_WIFI) {
			if (mUserWifiNetRequestCbCache != null) {
				mUserWifiNetRequestCbCache.remove(cb);
			}
		}
	}

	/**
	 * Both lists become null, so listen returns early until init is called again. The states are
	 * forgotten, so the next listen makes the system request again.
	 */
	public void release() {
		mCellularNetStateInitialized = false;
		mWifiNetStateInitialized = false;
		unregisterSystemNetworkRequest(mSystemCellularNetCb);
		mSystemCellularNetCb = null;
		unregisterSystemNetworkRequest(mSystemWifiNetCb);
		mSystemWifiNetCb = null;
		if (mUserCellularNetRequestCbCache != null) {
			mUserCellularNetRequestCbCache.clear();
			mUserCellularNetRequestCbCache = null;
		}
		if (mUserWifiNetRequestCbCache != null) {
			mUserWifiNetRequestCbCache.clear();
			mUserWifiNetRequestCbCache = null;
		}
		// Cleared last because the unregister calls above need the manager; mContext, mCellularNet
		// and mWifiNet keep their values.
		mConnectivityManager = null;
		mWifiManager = null;
	}

	/**
	 * netType is NET_CELLULAR or NET_WIFI; net is null on a replayed onLost, while a system-driven
	 * onLost passes the network that was lost.
	 */
	public interface NetRequestCallback {
		void onAvailable(int netType, Network net);
		void onLost(int netType, Network net);
	}
}
