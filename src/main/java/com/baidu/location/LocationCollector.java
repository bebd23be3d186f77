/*
 * Gathers the current cell tower, Wi-Fi scan and GPS fix into a signed query string and delivers
 * it either on a repeating timer or once on demand. The telephony, Wi-Fi and GPS listener classes
 * write into this object's package-visible fields, and needsUpdate compares those against the
 * last* snapshot taken when a result was produced. In Background mode start posts WifiScanTask and
 * LocationReportTask on one Handler; in Immediat mode requestImmediate posts an
 * ImmediateLocateTask that ends in notifyPending, and setWifiList can end it sooner. start must
 * run before suspend, resume and the result builders, since it creates cellRecords, the handler
 * and the system services; stop releases them.
 */
package com.baidu.location;

import android.content.Context;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocationCollector {
	/**
	 * Period between Wi-Fi scans, copied from interval in start and clamped to 3000..30000 ms.
	 */
	int locateInterval;
	/**
	 * lastLac, lastCellId, lastWifiList and lastLocation hold the inputs of the last produced
	 * result; needsUpdate and buildLocateResult compare the current values against them.
	 */
	int lastLac;
	int lastCellId;
	Handler handler;
	/**
	 * All run on handler; reportTask and wifiScanTask repost themselves, while pendingTask is
	 * non-null only while an Immediat request is outstanding, which blocks a second
	 * requestImmediate.
	 */
	Runnable reportTask, wifiScanTask, pendingTask;
	List wifiList, lastWifiList;
	Location location, lastLocation;
	/**
	 * Up to three most recent distinct cells, oldest first. It is created in start and set to null
	 * by stop, so updateCellInfo and buildCellParams need start to have run. Earlier entries hold
	 * the time spent in the cell; the last holds its start time.
	 */
	private List cellRecords;
	GpsStatus gpsStatus;
	private LocServiceMode mode;
	private int mnc;
	private int mcc;
	/**
	 * stopped starts true and only start clears it, and several setters act only while stopped;
	 * paused is set by suspend and cleared by resume; pending marks an Immediat request awaiting
	 * notifyPending.
	 */
	boolean paused, stopped, gpsEnabled, pending;
	/**
	 * gpsSatelliteCount is the number of satellites used in the fix, -1 after start until the
	 * first status event; three or more counts as a fix in hasFix and buildLocateResult.
	 */
	int lac, cellId, gpsSatelliteCount;
	long gpsLostTime;
	private final int minInterval = 3000;
	private final int maxInterval = 30000;
	private final long gpsUpdateInterval = 1000;
	private final long gpsMinTime = 1000;
	private static final double coordEpsilon = 0.0001;
	private static final int gpsMinDistance = 20;

	private static final int wifiScanDelay = 10000;

	private static final int minSatellites = 3;
	private static final int maxWifiCount = 10;
	private final long wifiExpireMs = 65000;
	private final long gpsExpireMs = 15000;
	private static final int noValue = 0;
	private String prodName = "default";
	/**
	 * ResultListeners given the signed string by LocationReportTask; stop clears this list but
	 * never sets it to null.
	 */
	ArrayList callbacks = new ArrayList();
	/**
	 * ReceiveListeners called by notifyPending; addListener creates the list lazily and
	 * clearListeners sets it back to null.
	 */
	private ArrayList listeners = null;
	private Context context;
	/**
	 * Report period in ms, default 3000; LocationReportTask reposts with it.
	 */
	int interval;
	private CellStateListener phoneListener;
	private GpsLocationListener locationListener;
	private GpsStatusListener gpsStatusListener;
	private TelephonyManager telephonyManager;
	private WifiResultReceiver wifiReceiver;
	/**
	 * Arrival time of wifiList, used by needsUpdate to drop lists older than 65 s.
	 */
	private long wifiListTime;

	/**
	 * Filled by initCdmaReflection and shared by all instances; cdmaCellClass stays null until the
	 * class lookup succeeds.
	 */
	private static Method cdmaBaseStationIdMethod;
	private static Method cdmaNetworkIdMethod;
	private static Class cdmaCellClass;
	private String info, deviceId, deviceModel;

	WifiManager wifiManager;
	LocationManager locationManager;
	/**
	 * locString is the output of the latest buildRequest; lastResult keeps the last string handed
	 * out.
	 */
	String lastResult, locString;
	private String addrType = "detail";
	private String coorType = "bd09";

	static {
		cdmaBaseStationIdMethod = null;
		cdmaNetworkIdMethod = null;
		cdmaCellClass = null;
	}

	/**
	 * Leaves the collector stopped in Background mode with GPS enabled; nothing is registered
	 * until start.
	 */
	public LocationCollector(Context paramContext) {
		this.handler = null;
		this.reportTask = null;
		this.wifiScanTask = null;
		this.pendingTask = null;

		this.gpsEnabled = true;
		this.mode = LocServiceMode.Background;
		this.locationManager = null;
		this.locationListener = null;
		this.gpsStatusListener = null;
		this.telephonyManager = null;
		this.wifiManager = null;
		this.wifiReceiver = null;

		this.pending = false;
		this.stopped = true;
		this.lastWifiList = null;
		this.lastLocation = null;

		this.interval = 3000;
		this.context = paramContext;
	}

	/**
	 * Builds the &cl serving-cell field, an optional &cls neighbour list and an &clt history from
	 * cellRecords. Every caller here passes null neighbours, so only &cl and &clt appear, and &cl
	 * is always written.
	 */
	private String buildCellParams(int mcc, int mnc, int lac, int cellId,
			List neighbors) {
		StringBuffer buffer = new StringBuffer(256);
		buffer.append(String.format("&cl=%d|%d|%d|%d", new Object[] {
				Integer.valueOf(mcc), Integer.valueOf(mnc),
				Integer.valueOf(lac), Integer.valueOf(cellId) }));
		if (neighbors != null) {
			int neighborCount = neighbors.size();
			if (neighborCount != 0) {
				int index = 0;
				buffer.append("&cls=");

				while (index < neighborCount) {
					NeighboringCellInfo neighbor = (NeighboringCellInfo) neighbors
							.get(index);
					int neighborCid = neighbor.getCid();
					// Splits the neighbour cid into a high part and a five-digit low part; for
					// example, 1234567 gives 12 and 34567.
					int neighborHigh = neighborCid / 100000;
					int neighborLow = neighborCid % 100000;

					// Entries are separated by ';' with none after the last.
					if (index != neighborCount - 1) {
						buffer.append(String.format("%d|%d|%d|%d;", new Object[] {
								Integer.valueOf(mcc), Integer.valueOf(mnc),
								Integer.valueOf(neighborHigh), Integer.valueOf(neighborLow) }));
					} else {
						buffer.append(String.format("%d|%d|%d|%d", new Object[] {
								Integer.valueOf(mcc), Integer.valueOf(mnc),
								Integer.valueOf(neighborHigh), Integer.valueOf(neighborLow) }));
					}
					++index;
				}
			}
		}

		// Older records report their stored duration in seconds, the newest its seconds since
		// entry plus interval in seconds; for example, a 40000 ms stay, a cell entered 12000 ms
		// ago and interval 3000 give "&clt=...|40;...|12;3".
		int recordCount = this.cellRecords.size();
		if (recordCount > 0) {
			buffer.append("&clt=");
			int recordIndex = 0;

			while (recordIndex < recordCount) {
				CellRecord record = (CellRecord) this.cellRecords.get(recordIndex);
				if (recordIndex != recordCount - 1) {
					buffer.append(String.format("%d|%d|%d|%d|%d;", new Object[] {
							Integer.valueOf(record.mcc),
							Integer.valueOf(record.mnc),
							Integer.valueOf(record.lac),
							Integer.valueOf(record.cellId),
							Long.valueOf(record.time / 1000L) }));
				} else {
					// the newest cell is still current, so its age is measured up to now
					buffer.append(String.format("%d|%d|%d|%d|%d;%d",
							new Object[] {
									Integer.valueOf(record.mcc),
									Integer.valueOf(record.mnc),
									Integer.valueOf(record.lac),
									Integer.valueOf(record.cellId),
									Long.valueOf(
											(System.currentTimeMillis()
													- record.time) / 1000L),
									Integer.valueOf(interval / 1000), }));
				}
				++recordIndex;
			}
		}

		return buffer.toString();
	}

	/**
	 * Returns null when both coordinates are within 0.0001 of zero, treating that as no fix;
	 * otherwise it writes longitude, then latitude, to five decimals, plus speed and bearing.
	 * Locale.US keeps the decimal point '.', and 10 m/s gives s=36.0.
	 */
	private String buildLocParams(Location loc) {
		String params;
		if (loc.getLongitude() > -0.0001D
				&& loc.getLongitude() < 0.0001D
				&& loc.getLatitude() > -0.0001D
				&& loc.getLatitude() < 0.0001D) {
			params = null;
		} else {
			// m/s to km/h
			float speed = (float) (loc.getSpeed() * 3.6D);
			params = String.format(Locale.US, "&ll=%.5f|%.5f&s=%.1f&d=%.1f",
					new Object[] {
							Double.valueOf(loc.getLongitude()),
							Double.valueOf(loc.getLatitude()),
							Float.valueOf(speed),
							Float.valueOf(loc.getBearing()) });
		}

		return params;
	}

	/**
	 * Reads cid and lac from a GSM location, or base station and network id from a CDMA one
	 * through reflection, then mcc and mnc from the operator string, and records any cell change
	 * in cellRecords. It returns early without touching mcc, mnc or the history when the location
	 * is neither type, the SDK is below 5, reflection fails or a getter does not return an
	 * Integer.
	 */
	void updateCellInfo(CellLocation cellLocation) {
		if (cellLocation instanceof GsmCellLocation) {
			this.cellId = ((GsmCellLocation) cellLocation).getCid();
			this.lac = ((GsmCellLocation) cellLocation).getLac();
		} else {
			try {
				int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
				if (sdkVersion < 5) {
					return;
				}
				
				// The lookup runs only while cdmaCellClass is null; a -1 result drops this update.
				if (cdmaCellClass == null && -1 == this.initCdmaReflection()) {
					return;
				}

				if (cdmaCellClass.isInstance(cellLocation)) {
					Object value = cdmaBaseStationIdMethod.invoke(cellLocation,
							new Object[0]);
					if (!(value instanceof Integer)) {
						return;
					}
					
					this.cellId = ((Integer) value).intValue();
					value = cdmaNetworkIdMethod.invoke(cellLocation, new Object[0]);
					if (!(value instanceof Integer)) {
						return;
					}
					
					this.lac = ((Integer) value).intValue();
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// The first three operator digits give the mcc and the next two the mnc, so "46000" gives
		// 460 and 0; a shorter string zeroes the missing part, and a parse failure leaves the
		// unparsed values as they were.
		String operator = this.telephonyManager.getNetworkOperator();
		if (operator != null && operator.length() > 0) {
			try {
				if (operator.length() >= 3) {
					this.mcc = Integer.valueOf(operator.substring(0, 3)).intValue();
				} else {
					this.mcc = 0;
				}

				if (operator.length() >= 5) {
					this.mnc = Integer.valueOf(operator.substring(3, 5)).intValue();
				} else {
					this.mnc = 0;
				}
			} catch (Exception e) {
				Log.d("mcc+mnc", e.getMessage());
			}
		} else {
			this.mnc = 0;
			this.mcc = 0;
		}

		try {
			// For CDMA, the system id, fetched by name through reflection, replaces the mnc; any
			// failure keeps the value taken from the operator string.
			if (cdmaCellClass != null && cdmaCellClass.isInstance(cellLocation)) {
				this.mnc = ((Integer) ((Integer) cdmaCellClass.getMethod(
						"getSystemId", new Class[0]).invoke(cellLocation,
						new Object[0]))).intValue();
			}
		} catch (Exception e) {
			;
		}

		// A lac and cid both zero or negative mean no cell, which wipes the history.
		if (this.lac <= 0 && this.cellId <= 0) {
			if (this.cellRecords.size() != 0) {
				this.cellRecords.clear();
			}
		} else {
			long now = System.currentTimeMillis();
			int recordCount = this.cellRecords.size();
			if (recordCount != 0) {
				CellRecord lastRecord = (CellRecord) this.cellRecords.get(recordCount - 1);
				// A repeat of the current cell is not recorded, so the history holds only changes.
				if (lastRecord.cellId == this.cellId && lastRecord.lac == this.lac) {
					return;
				}

				// the previous cell's start time becomes the time spent in it
				lastRecord.time = now - lastRecord.time;
			}

			CellRecord record = new CellRecord();
			record.cellId = this.cellId;
			record.lac = this.lac;
			record.mcc = this.mcc;
			record.mnc = this.mnc;
			record.time = now;

			this.cellRecords.add(record);
			// Caps the history at three entries by dropping the oldest.
			if (this.cellRecords.size() > 3) {
				this.cellRecords.remove(0);
			}

		}
	}

	// bubble sort, strongest signal first
	private void sortByLevel(List list) {
		boolean swapped = true;
		// Each pass moves the weakest remaining entry to the end, and the loop stops after a pass
		// with no swap; the list is sorted in place, so wifiList itself is reordered.
		for (int end = list.size() - 1; end >= 1 && swapped; --end) {
			swapped = false;
			int index = 0;

			while (index < end) {
				if (((ScanResult) list.get(index)).level < ((ScanResult) list
						.get(index + 1)).level) {
					ScanResult stronger = (ScanResult) list.get(index + 1);
					list.set(index + 1, list.get(index));
					list.set(index, stronger);
					swapped = true;
				}

				++index;
			}
		}

	}

	/**
	 * Two lists count as the same when they are one object, both empty, or when BSSIDs from first
	 * match more than half of second's size; with 5 entries in second, 3 matches are needed. A
	 * null list, or an empty list paired with a non-empty one, is never the same.
	 */
	private boolean isSameWifiList(List first, List second) {
		boolean same;
		if (first == second) {
			same = true;
		} else if (first != null && second != null) {
			int firstSize = first.size();
			int secondSize = second.size();
			if (firstSize == 0 && secondSize == 0) {
				same = true;
			} else if (firstSize != 0 && secondSize != 0) {
				int matches = 0;
				for (int firstIndex = 0; firstIndex < firstSize; firstIndex++) {
					String bssid = ((ScanResult) first.get(firstIndex)).BSSID;
					if (bssid != null) {
						for (int secondIndex = 0; secondIndex < secondSize; secondIndex++) {
							if (bssid.equals(((ScanResult) second.get(secondIndex)).BSSID)) {
								matches++;
								break;
							}
						}
					}
				}
				same = matches > secondSize / 2;
			} else {
				same = false;
			}
		} else {
			same = false;
		}

		return same;
	}

	/**
	 * Joins cell, GPS and Wi-Fi fields, then addr, coor, os, prod, im and mb, and stores
	 * RequestSigner.sign of that plus "|tp=2" in locString. locString is reset to empty first, and
	 * false is returned only when no field was produced.
	 */
	final boolean buildRequest() {
		boolean built = true;
		this.locString = "";
		StringBuffer buffer = new StringBuffer(1024);
		String params = this.buildCellParams(this.mcc, this.mnc, this.lac,
				this.cellId, (List) null);
		if (params != null && params.length() > 0) {
			buffer.append(params);
		}

		if (this.location != null) {
			params = this.buildLocParams(this.location);
			if (params != null && params.length() > 0) {
				buffer.append(params);
			}
		}

		if (this.wifiList != null && this.wifiList.size() > 0) {
			params = this.buildWifiParams(this.wifiList);
			if (params != null && params.length() > 0) {
				buffer.append(params);
			}
		}

		if (buffer.toString().length() <= 0) {
			built = false;
		} else {
			buffer.append("&addr=");
			buffer.append(this.addrType);
			buffer.append("&coor=");
			buffer.append(this.coorType);
			buffer.append("&os=android&prod=");
			buffer.append(this.prodName);
			if (this.deviceId != null && this.deviceId.length() > 0) {
				buffer.append("&im=");
				buffer.append(this.deviceId);
			}

			if (this.deviceModel != null && this.deviceModel.length() > 0) {
				buffer.append("&mb=");
				buffer.append(this.deviceModel);
			}

			this.locString = RequestSigner.sign(buffer.toString());
			this.locString += "|tp=2";
		}

		return built;
	}

	/**
	 * Acts only in Immediat mode with a request pending. If needsUpdate and buildRequest both
	 * succeed, it snapshots the inputs into the last* fields and passes locString to every
	 * ReceiveListener; otherwise it passes null. It then clears pending and cancels and forgets
	 * pendingTask, so requestImmediate can post again.
	 */
	final void notifyPending() {
		if (this.mode == LocServiceMode.Immediat && this.pending) {
			String result;
			if (this.needsUpdate() && this.buildRequest()) {
				result = this.locString;
				this.lastLac = this.lac;
				this.lastCellId = this.cellId;
				this.lastWifiList = this.wifiList;
				this.lastLocation = this.location;
				this.lastResult = this.locString;
			} else {
				result = null;
			}

			if (this.listeners != null && this.listeners.size() > 0) {
				for (Object listener : this.listeners) {
					((ReceiveListener) listener).onReceive(result);
				}
			}

			this.pending = false;
			if (this.handler != null && this.pendingTask != null) {
				this.handler.removeCallbacks(this.pendingTask);
			}

			this.pendingTask = null;
		}

	}

	/**
	 * Returns 0 on success and -1 when the class or either getter cannot be found.
	 */
	private int initCdmaReflection() {
		int result = 0;
		try {
			cdmaCellClass = Class.forName("android.telephony.cdma.CdmaCellLocation");
			cdmaBaseStationIdMethod = cdmaCellClass.getMethod("getBaseStationId");
			cdmaNetworkIdMethod = cdmaCellClass.getMethod("getNetworkId");
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * Sorts the list in place by signal, then writes each entry with a nonzero level among the
	 * first ten as its BSSID without colons and the absolute level. The first entry takes an
	 * "&wf=" prefix and the rest are joined by '|'; levels -40 and -70 give
	 * "&wf=BSSID1;40;|BSSID2;70;". An empty string results when every considered level is 0.
	 */
	private String buildWifiParams(List list) {
		StringBuffer buffer = new StringBuffer(256);
		int size = list.size();
		int isFirst = 1;
		this.sortByLevel(list);
		int count = size;
		if (size > 10) {
			count = 10;
		}

		int index = 0;

		while (index < count) {
			if (((ScanResult) list.get(index)).level != 0) {
				if (isFirst != 0) {
					buffer.append("&wf=");
					buffer.append(((ScanResult) list.get(index)).BSSID.replace(":",
							""));
					int level = ((ScanResult) list.get(index)).level;
					if (level < 0) {
						level = -level;
					}

					buffer.append(String.format(";%d;", new Object[] { Integer
							.valueOf(level) }));
					isFirst = 0;
				} else {
					buffer.append("|");
					buffer.append(((ScanResult) list.get(index)).BSSID.replace(":",
							""));
					int level = ((ScanResult) list.get(index)).level;
					if (level < 0) {
						level = -level;
					}

					buffer.append(String.format(";%d;", new Object[] { Integer
							.valueOf(level) }));
				}
			}

			++index;
		}

		return buffer.toString();
	}

	/**
	 * Expires stale inputs first: a Wi-Fi list older than 65 s is dropped, and with GPS enabled,
	 * fewer than three satellites and more than 15 s since gpsLostTime, the location is dropped.
	 * It then returns false when there is no location, no Wi-Fi entry, and no positive cid or lac.
	 * Otherwise it returns true when the location appeared, disappeared or moved over 0.0001
	 * degrees on either axis, the Wi-Fi list differs by isSameWifiList, or lac or cid changed
	 * since the snapshot.
	 */
	final boolean needsUpdate() {
		if (this.wifiList != null
				&& System.currentTimeMillis() - this.wifiListTime > this.wifiExpireMs) {
			this.wifiList = null;
		}

		if (this.gpsEnabled && this.gpsSatelliteCount < 3
				&& this.location != null
				&& System.currentTimeMillis() - this.gpsLostTime > this.gpsExpireMs) {
			this.location = null;

			// The listener is removed and registered again for updates every 1000 ms or 20 m; any
			// exception is ignored.
			try {
				this.locationManager.removeUpdates(this.locationListener);
				this.locationManager.requestLocationUpdates("gps",
						this.gpsUpdateInterval, (float) gpsMinDistance,
						this.locationListener);
			} catch (Exception e) {
				;
			}
		}

		return this.location == null
				&& (this.wifiList == null || this.wifiList.size() == 0)
				&& this.cellId <= 0 && this.lac <= 0 ? false : (this.location != null
				&& this.lastLocation == null || this.location == null
				&& this.lastLocation != null ? true
				: this.location != null
						&& this.lastLocation != null
						&& (Math.abs(this.location.getLatitude()
								- this.lastLocation.getLatitude()) > 0.0001D || Math
								.abs(this.location.getLongitude()
										- this.lastLocation.getLongitude()) > 0.0001D) ? true
						: (!this.isSameWifiList(this.wifiList, this.lastWifiList) ? true
								: this.lastLac != this.lac
										|| this.lastCellId != this.cellId));
	}

	/**
	 * Takes effect only while stopped; values under 3000 ms become 3000, and the 30000 upper clamp
	 * applies only to locateInterval in start.
	 */
	public void setInterval(int newInterval) {
		if (this.stopped) {
			if (newInterval < 3000) {
				this.interval = 3000;
			} else {
				this.interval = newInterval;
			}
		}

	}

	public void setMode(LocServiceMode newMode) {
		this.mode = newMode;
	}

	/**
	 * A listener already in the list is not added again.
	 */
	public void addListener(ReceiveListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}

		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}

	}

	public void addCallback(ResultListener callback) {
		if (callback != null && this.callbacks != null
				&& !this.callbacks.contains(callback)) {
			this.callbacks.add(callback);
		}

	}

	/**
	 * Null or empty keeps the default "detail"; anything longer than 128 characters is cut to 128.
	 */
	public void setAddrType(String type) {
		if (type != null) {
			int length = type.length();
			if (length > 0) {
				if (length <= 128) {
					this.addrType = type;
				} else {
					this.addrType = type.substring(0, 128);
				}
			}
		}

	}

	/**
	 * disableGps and enableGps change gpsEnabled only while stopped, because start reads it to
	 * decide whether to register for GPS; each returns whether the change was applied.
	 */
	public boolean disableGps() {
		boolean changed = false;
		if (this.stopped) {
			this.gpsEnabled = false;
			changed = true;
		}

		return changed;
	}

	public boolean enableGps() {
		boolean changed = true;
		if (this.stopped) {
			this.gpsEnabled = true;
		} else {
			changed = false;
		}

		return changed;
	}

	/**
	 * Posts an ImmediateLocateTask in Immediat mode once start has created the handler and no
	 * request is outstanding, and returns false otherwise. The delay is 10 ms, or 10000 ms when a
	 * Wi-Fi scan was started; a scan result through setWifiList can answer sooner.
	 */
	public boolean requestImmediate() {
		boolean posted;
		if (this.mode == LocServiceMode.Immediat && this.handler != null
				&& this.pendingTask == null) {
			// wait for scan results when a wifi scan was started
			int delay = 10;
			if (this.wifiManager != null && this.wifiManager.isWifiEnabled() && this.wifiManager.startScan()) {
				delay = 10000;
			}

			this.pending = true;
			this.pendingTask = new ImmediateLocateTask(this);
			this.handler.postDelayed(this.pendingTask, (long) delay);
			posted = true;
		} else {
			posted = false;
		}

		return posted;
	}

	/**
	 * A second call returns at once. System listeners are unregistered only when not paused,
	 * because suspend already removed them and unregistering the Wi-Fi receiver twice would throw.
	 * It then drops the services, tasks, handler, listeners and cellRecords, so the next start
	 * requests the services again.
	 */
	public void stop() {
		if (this.stopped) {
			return ;
		}
		
		this.stopped = true;
		if (false == this.paused) {
			if (this.wifiReceiver != null && this.context != null) {
				this.context.unregisterReceiver(this.wifiReceiver);
			}
			
			if (this.locationManager != null) {
				try {
					if (this.locationListener != null) {
						this.locationManager.removeUpdates(this.locationListener);
					}
					
					if (this.gpsStatusListener != null) {
						this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
					}
				} catch (Exception e) {
					;
				}
			}
			
			if (this.telephonyManager != null && this.phoneListener != null) {
				this.telephonyManager.listen(this.phoneListener, 0);
			}
		}
		
		this.locationManager = null;
		this.wifiManager = null;
		this.telephonyManager = null;
		this.wifiReceiver = null;
		
		if (this.handler != null) {
			try {
				if (this.reportTask != null) {
					this.handler.removeCallbacks(this.reportTask);
				}
				
				if (this.wifiScanTask != null) {
					this.handler.removeCallbacks(this.wifiScanTask);
				}
			} catch (Exception e) {
				Log.d("stop:", e.getMessage());
			}
		}


		
		this.handler = null;
		this.reportTask = null;
		this.wifiScanTask = null;
		this.pendingTask = null;
	
		this.lastResult = null;
		this.location = null;
		this.callbacks.clear();
		this.clearListeners();
		if (this.cellRecords != null) {
			this.cellRecords.clear();
		}

		this.cellRecords = null;		
	}


	/**
	 * True only with a location and at least three satellites used in the fix.
	 */
	public boolean hasFix() {
		boolean fixed;
		if (this.gpsSatelliteCount >= 3 && this.location != null) {
			fixed = true;
		} else {
			fixed = false;
		}

		return fixed;
	}

	/**
	 * Undoes suspend by re-registering the cell listener, the Wi-Fi receiver and GPS with the
	 * objects start created, then reposting the scan task at once and the report task after 2 s.
	 * The satellite count restarts at 0 rather than start's -1.
	 */
	public void resume() {
		if (!this.stopped && this.paused) {
			this.gpsSatelliteCount = 0;
			this.paused = false;
			if (this.telephonyManager != null && this.phoneListener != null) {
				this.telephonyManager.listen(this.phoneListener, 16);
			}

			if (this.wifiManager != null && this.wifiReceiver != null) {
				this.context.registerReceiver(this.wifiReceiver, new IntentFilter(
						"android.net.wifi.SCAN_RESULTS"));
			}

			long gpsInterval;
			if (this.locationManager != null && this.locationListener != null
					&& this.gpsStatusListener != null) {
				gpsInterval = (long) this.interval;
				this.gpsStatus = null;
				// Both branches set 1000, so GPS is requested every second whatever interval is.
				if (gpsInterval < 1000L) {
					gpsInterval = 1000L;
				} else if (gpsInterval > 1000L) {
					gpsInterval = 1000L;
				}

				this.locationManager.requestLocationUpdates("gps", gpsInterval,
						(float) gpsMinDistance, this.locationListener);
				this.locationManager.addGpsStatusListener(this.gpsStatusListener);
			}

			if (this.wifiManager != null && this.handler != null
					&& this.wifiScanTask != null) {
				this.handler.postDelayed(this.wifiScanTask, 0L);
			}

			if (this.handler != null && this.reportTask != null) {
				this.handler.postDelayed(this.reportTask, 2000L);
			}
		}

	}

	public Location getLocation() {
		return this.location;
	}

	/**
	 * Null is ignored, and names of 32 characters or more keep only their first 32.
	 */
	public void setProdName(String name) {
		if (name != null) {
			if (name.length() < 32) {
				this.prodName = name;
			} else {
				this.prodName = name.substring(0, 32);
			}
		}

	}

	/**
	 * Stores a scan list with its arrival time for the 65 s expiry, then lets notifyPending answer
	 * any outstanding Immediat request at once.
	 */
	protected void setWifiList(List list) {
		this.wifiList = list;
		this.wifiListTime = System.currentTimeMillis();
		this.notifyPending();
	}

	/**
	 * Returns 1 if already running; otherwise it resets all current and snapshot state, obtains
	 * the telephony, Wi-Fi and location services, registers their listeners and returns 0.
	 * Background mode posts the scan task at once and the report task after 2 s, while Immediat
	 * mode waits for requestImmediate. It creates a Handler, so the calling thread needs a Looper.
	 */
	public int start() {
		if (!this.stopped) {
			return 1;
		} else {
			this.stopped = false;
			this.paused = false;
			// -1 marks that no satellite status has arrived yet.
			this.gpsSatelliteCount = -1;
			this.wifiList = null;
			this.location = null;
			this.lac = 0;
			this.cellId = 0;
			this.mcc = 0;
			this.mnc = 0;
			this.lastLac = 0;
			this.lastCellId = 0;
			this.lastWifiList = null;
			this.lastLocation = null;
			this.locString = null;
			this.lastResult = null;
			this.wifiListTime = 0L;
			this.gpsLostTime = 0L;
			this.cellRecords = new LinkedList();
			// For example, an interval of 45000 scans Wi-Fi every 30000 ms while reports still
			// repost every 45000 ms.
			this.locateInterval = this.interval;
			if (this.locateInterval < 3000) {
				this.locateInterval = 3000;
			} else if (this.locateInterval > 30000) {
				this.locateInterval = 30000;
			}

			if (this.telephonyManager == null) {
				this.telephonyManager = (TelephonyManager) this.context
						.getSystemService("phone");
				if (this.telephonyManager != null) {
					this.phoneListener = new CellStateListener(this);
					this.telephonyManager.listen(this.phoneListener, 16);
					this.deviceId = this.telephonyManager.getDeviceId();
					this.deviceModel = Build.MODEL;
				}
			}

			if (this.wifiManager == null) {
				this.wifiManager = (WifiManager) this.context
						.getSystemService("wifi");
				if (this.wifiManager != null) {
					if (this.wifiReceiver == null) {
						this.wifiReceiver = new WifiResultReceiver(this);
					}

					this.context.registerReceiver(this.wifiReceiver,
							new IntentFilter("android.net.wifi.SCAN_RESULTS"));
				}
			}

			// With GPS disabled, no location updates are requested, so results rest on cell and
			// Wi-Fi data only.
			if (!this.gpsEnabled) {
				this.locationManager = null;
				this.locationListener = null;
			} else if (this.locationManager == null) {
				this.locationManager = (LocationManager) this.context
						.getSystemService("location");
				if (this.locationManager != null) {
					this.gpsStatus = null;
					this.locationListener = new GpsLocationListener(this);
					long gpsInterval = (long) this.interval;
					if (gpsInterval < 1000L) {
						gpsInterval = 1000L;
					} else if (gpsInterval > 1000L) {
						gpsInterval = 1000L;
					}

					this.locationManager.requestLocationUpdates("gps", gpsInterval,
							(float) gpsMinDistance, this.locationListener);
					this.gpsStatusListener = new GpsStatusListener(this);
					this.locationManager.addGpsStatusListener(this.gpsStatusListener);
				}
			}

			if (this.handler == null) {
				this.handler = new Handler();
			}

			if (this.mode == LocServiceMode.Background) {
				if (this.wifiManager != null && this.wifiScanTask == null) {
					this.wifiScanTask = new WifiScanTask(this);
					this.handler.postDelayed(this.wifiScanTask, 0L);
				}

				if (this.reportTask == null) {
					this.reportTask = new LocationReportTask(this);
					this.handler.postDelayed(this.reportTask, 2000L);
				}
			} else if (this.mode == LocServiceMode.Immediat) {
				;
			}

			this.pendingTask = null;
			return 0;
		}
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void clearListeners() {
		if (this.listeners != null) {
			this.listeners.clear();
			this.listeners = null;
		}

	}

	/**
	 * Writes info and the Wi-Fi list of the last result in the same "&wf=" form as
	 * buildWifiParams, but without sorting or a ten-entry cap. It returns null when the first
	 * entry's level is 0 and stops at the first later entry with level 0.
	 */
	public String getWifiInfo() {
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append(this.info);
		buffer.append('\n');
		if (this.lastWifiList != null) {
			buffer.append("OrginWifiList:\n");
			int size = this.lastWifiList.size();

			for (int index = 0; index < size; ++index) {
				if (index == 0) {
					if (((ScanResult) this.lastWifiList.get(0)).level == 0) {
						return null;
					}

					buffer.append("&wf=");
					buffer.append(((ScanResult) this.lastWifiList.get(index)).BSSID
							.replace(":", ""));
					buffer.append(String
							.format(";%d;",
									new Object[] { Integer
											.valueOf(((ScanResult) this.lastWifiList
													.get(0)).level >= 0 ? ((ScanResult) this.lastWifiList
													.get(0)).level
													: -((ScanResult) this.lastWifiList
															.get(0)).level) }));
				} else {
					if (((ScanResult) this.lastWifiList.get(index)).level == 0) {
						break;
					}

					buffer.append("|");
					buffer.append(((ScanResult) this.lastWifiList.get(index)).BSSID
							.replace(":", ""));
					buffer.append(String
							.format(";%d;",
									new Object[] { Integer
											.valueOf(((ScanResult) this.lastWifiList
													.get(index)).level >= 0 ? ((ScanResult) this.lastWifiList
													.get(index)).level
													: -((ScanResult) this.lastWifiList
															.get(index)).level) }));
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Null or empty keeps "bd09"; anything longer than 16 characters is cut to 16.
	 */
	public void setCoorType(String type) {
		if (type != null) {
			int length = type.length();
			if (length > 0) {
				if (length <= 16) {
					this.coorType = type;
				} else {
					this.coorType = type.substring(0, 16);
				}
			}
		}

	}

	/**
	 * Works only while running and not already paused. It unregisters every system listener,
	 * cancels both repeating tasks, and clears the cell history and all current and snapshot
	 * values, so after resume the first readings count as new. Unlike stop, it keeps the services,
	 * listener objects, tasks and handler for resume.
	 */
	public void suspend() {
		if (!this.stopped && !this.paused) {
			if (this.wifiReceiver != null && this.context != null) {
				this.context.unregisterReceiver(this.wifiReceiver);
			}

			if (this.locationManager != null) {
				if (this.locationListener != null) {
					this.locationManager.removeUpdates(this.locationListener);
				}

				if (this.gpsStatusListener != null) {
					this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
				}
			}

			if (this.telephonyManager != null && this.phoneListener != null) {
				this.telephonyManager.listen(this.phoneListener, 0);
			}

			if (this.cellRecords != null) {
				this.cellRecords.clear();
			}

			if (this.handler != null) {
				try {
					if (this.reportTask != null) {
						this.handler.removeCallbacks(this.reportTask);
					}

					if (this.wifiScanTask != null) {
						this.handler.removeCallbacks(this.wifiScanTask);
					}
				} catch (Exception e) {
					Log.d("stop timer:", e.getMessage());
				}
			}

			this.wifiList = null;
			this.location = null;
			this.lastResult = null;
			this.lac = 0;
			this.cellId = 0;
			this.mcc = 0;
			this.mnc = 0;
			this.lastWifiList = null;
			this.lastLocation = null;
			this.lastLac = 0;
			this.lastCellId = 0;
			this.paused = true;
		}

	}

	/**
	 * Returns null when the GPS fix has not moved beyond 0.0001 degrees, or when the wifi list
	 * matches the last one and nothing else changed. Otherwise the cell data and the signature are
	 * added when the fix, the wifi list, the lac or the cid changed.
	 */
	public String buildLocateResult() {
		String result = null;
		StringBuffer buffer = new StringBuffer(1024);
		boolean changed = false;
		// GPS counts only with three or more satellites; a fix that moved adds the ll fields and
		// sets changed, which skips the Wi-Fi sameness check below.
		if (this.location != null && this.gpsSatelliteCount >= 3) {
			if (this.location != null && this.lastLocation != null) {
				if (Math.abs(this.location.getLatitude()
						- this.lastLocation.getLatitude()) <= 0.0001D
						&& Math.abs(this.location.getLongitude()
								- this.lastLocation.getLongitude()) <= 0.0001D) {
					return result;
				}
			}

			changed = true;
			String locParams = this.buildLocParams(this.location);
			if (locParams != null && locParams.length() > 0) {
				buffer.append(locParams);
			}
		}

		// With Wi-Fi on and no scan task, one is started here, which also covers Immediat mode
		// where start posted none; this needs the handler from start.
		if (this.wifiManager != null && this.wifiManager.isWifiEnabled()) {
			if (this.wifiManager != null && this.wifiScanTask == null) {
				this.wifiScanTask = new WifiScanTask(this);
				this.handler.postDelayed(this.wifiScanTask, 0L);
			}

			if (this.wifiList != null && this.wifiList.size() > 0) {
				if (!changed && this.isSameWifiList(this.wifiList, this.lastWifiList)) {
					return result;
				}

				String wifiParams = this.buildWifiParams(this.wifiList);
				if (wifiParams.length() > 0) {
					buffer.append(wifiParams);
				}

				changed = true;
			}
		}

		// Cell fields are added whenever anything changed, so any result carries &cl; unlike
		// buildRequest, no &mb is added and the last* snapshot is not updated here.
		if (changed || this.lastLac != this.lac || this.lastCellId != this.cellId) {
			String cellParams = this.buildCellParams(this.mcc, this.mnc, this.lac, this.cellId,
					(List) null);
			if (cellParams.length() > 0) {
				buffer.append(cellParams);
			}

			if (buffer.toString().length() > 0) {
				buffer.append("&addr=");
				buffer.append(this.addrType);
				buffer.append("&coor=");
				buffer.append(this.coorType);
				buffer.append("&os=android&prod=");
				buffer.append(this.prodName);
				if (this.deviceId != null && this.deviceId.length() > 0) {
					buffer.append("&im=");
					buffer.append(this.deviceId);
				}

				result = RequestSigner.sign(buffer.toString()) + "|tp=2";
			}
		}

		return result;
	}

	public String getLastResult() {
		return this.lastResult;
	}

	public void clearCallbacks() {
		if (this.callbacks != null) {
			this.callbacks.clear();
		}

	}
}
