/*
 * Loads ads for one placement by walking a strategy of vendor groups built from remote config.
 * load takes the strategy from StrategyCache or parses it from ConfigReader, then loadGroup starts
 * up to parallelCount slots in the first group. Each slot in loadVendor moves on to the next
 * vendor not yet claimed after a failure or skip. When a group has no vendor left and no adapter
 * is running, the next group starts. The first adapter that returns ads stops the others, and the
 * listener gets onSuccess followed by onError(null). Set listener before calling load, because
 * every outcome is reported only through it.
 */
package com.oh.ad.core.loadcontroller.loadcenter

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.ViewGroup
import app.background.CrashReporter
import com.oh.ad.core.AdCoreState
import com.oh.ad.core.adapter.FallbackAdapter
import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdError
import com.oh.ad.core.base.AdObject
import com.oh.ad.core.base.AdType
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.common.preference.Preferences
import com.oh.ad.core.config.ConfigReader
import com.oh.ad.core.loadcontroller.StrategyCache
import com.oh.ad.core.loadcontroller.StrategyConfig
import com.oh.ad.core.loadcontroller.StrategyConfig.GroupConfig
import com.oh.ad.core.utils.DebugUtils
import com.oh.ad.core.utils.ScreenUtils
import com.oh.framework.utils.CommonHelpers
import com.oh.framework.utils.ConfigUtils
import java.util.ArrayList
import java.util.Calendar
import kotlin.random.Random

/**
 * One instance serves one placement and keeps its tried-group, tried-vendor and running-adapter
 * state in fields, so the methods below share that state across callbacks rather than passing it.
 */
class AdLoadCenter(val placement: String) {
	/**
	 * After a successful load onSuccess is called and then onError(null), so an onError handler
	 * must treat a null error as the end of a successful load.
	 */
	interface LoadListener {
		fun onSuccess(ads: List<AdObject?>)
		fun onError(error: AdError?)
	}

	/**
	 * Group indices already started in the current load. load clears it, and loadGroup skips any
	 * index listed here.
	 */
	var triedGroups = ArrayList<Int>()
	/**
	 * Vendor indices of the current group claimed by any slot. It is shared by all parallel slots,
	 * so two slots never load the same vendor, and loadGroup clears it when a group starts.
	 */
	var triedVendors = ArrayList<Int>()
	/**
	 * Adapters started and not yet reported. While this list is non-empty loadGroup returns at
	 * once, so only the last slot to finish moves on to the next group.
	 */
	val runningAdapters = ArrayList<AdAdapter>()
	/**
	 * Once true, load reports 14001, and loadVendor starts no further vendor.
	 */
	var canceled: Boolean = false

	// load
	var context: Context? = null
	/**
	 * Passed to each adapter's startLoad as is and may be null. It is read from this field rather
	 * than passed down the call chain.
	 */
	var container: ViewGroup? = null

	// listener
	var listener: LoadListener? = null
	/**
	 * Resolves the strategy, logs the request, stores context and container for the adapters, then
	 * starts group 0. A missing or empty strategy is reported as error 110001.
	 */
	fun load(context: Context, type: Int, container: ViewGroup?) {
		if (canceled) {
			listener?.onError(AdError(14001, "load has cancel"))
			return
		}

		// A cached strategy is used exactly as stored. The parsing below runs only when the cache
		// has no entry for this placement.
		var strategyConfig: StrategyConfig? = StrategyCache.cache?.get(placement)
		if (strategyConfig == null) {
			// build the strategy from the remote placement config
			strategyConfig = run parse@{
				var strategyConfigMap = ConfigReader.read("data", "placement_config", placement, "load_config")
				// This check is true both for a null map and for an empty map, and either one ends
				// parsing with null.
				if (strategyConfigMap?.isEmpty() != false) {
					return@parse null
				}
				val groups = ConfigUtils.getValue(strategyConfigMap, "groups")
				if (groups !is List<*>) {
					return@parse null
				}
				if (groups.isEmpty()) {
					return@parse null
				}
				// A group that is not a map, has no vendor list, or ends up with no usable vendor
				// is skipped. A bad group does not fail the whole strategy.
				val groupsNew = ArrayList<GroupConfig>()
				for (group in groups) {
					if (group !is Map<*, *>) {
						continue
					}
					val vendors = ConfigUtils.getValue(group, "aditem_list")
					if (vendors !is List<*>) {
						continue
					}
					if (vendors.isEmpty()) {
						continue
					}
					val vendorsNew = ArrayList<VendorConfig>()
					for (vendor in vendors) {
						vendor.toString()
						// A vendor entry must be a non-empty string. It names a key under
						// aditems_info.
						if (vendor !is String || vendor.isEmpty()) {
							continue
						}
						// Vendor configs are cached under "<placement>_<vendor>", for example
						// placement "home" and vendor "a1" give "home_a1". A hit skips all of the
						// parsing below.
						var vendorNew: VendorConfig? = VendorConfig.cache?.get("${placement}_$vendor")
						if (vendorNew == null) {
							val vendorConfig = ConfigReader.read("data", "placement_config", placement, "aditems_info", vendor)
								?: continue
							val vendorName = CommonHelpers.getString(vendorConfig, null, "vendor_name")
							var vendorId: String? = null
							if (vendorName != null && vendorName.isNotEmpty()) vendorId =
								CommonHelpers.getString(vendorConfig, null, "aditem_config", "adapter_params", "id")
							// A vendor without both a vendor_name and an adapter_params id is
							// dropped from the group.
							if (vendorName == null || vendorName.isEmpty() || vendorId == null || vendorId.isEmpty()) {
								continue
							}

							vendorNew = VendorConfig(vendorName, vendorId)
							vendorNew.placement = placement
							vendorNew.renderType =
								CommonHelpers.getString(vendorConfig, "express", "render_type") ?: "express"
							CommonHelpers.getString(vendorConfig, "", "native_style_name")
							vendorNew.enabled = CommonHelpers.getBoolean(vendorConfig, true, "isEnable")
							CommonHelpers.getString(vendorConfig, "", "toponDefaultConfig")
							CommonHelpers.getInt(vendorConfig, -1, "aditem_config", "adapter_params", "ecpm")
							CommonHelpers.getString(vendorConfig, "", "aditem_config", "adapter_params", "jukan_locationType")
							vendorNew.arkLocationType =
								CommonHelpers.getString(vendorConfig, "", "aditem_config", "adapter_params", "ark_locationType")
									?: ""
							val primaryViewMap =
								CommonHelpers.getMap(vendorConfig, "aditem_config", "adapter_params", "primaryView")
							val viewType = CommonHelpers.getString(primaryViewMap, null, "viewType")
							if (viewType != null) {
								viewType.equals("video", ignoreCase = true)
							}
							val width = CommonHelpers.getFloat(primaryViewMap, -1.0f, "width")
							val height = CommonHelpers.getFloat(primaryViewMap, -1.0f, "height")
							var widthRatio = CommonHelpers.getFloat(primaryViewMap, 1.0f, "widthRatio")
							// A widthRatio outside (0, 1] becomes 1. A widthOffset outside [0, 50)
							// becomes 0, and a heightRatio outside (0.2, 5) becomes 1.9.
							if (widthRatio > 1.0f || widthRatio <= 0.0f) widthRatio = 1.0f
							var widthOffset = CommonHelpers.getFloat(primaryViewMap, 0.0f, "widthOffset")
							if (widthOffset < 0 || widthOffset >= 50) widthOffset = 0.0f
							var heightRatio = CommonHelpers.getFloat(primaryViewMap, 1.9f, "heightRatio")
							if (heightRatio >= 5.0f || heightRatio <= 0.2f) heightRatio = 1.9f
							// An explicit width is scaled by density, so width 300 at density 3
							// gives 900. Otherwise the width is widthRatio times screenWidthDp()
							// minus twice toDp(widthOffset).
							if (width >= 0f) {
								// Density is read lazily from the application context and kept on
								// ScreenUtils for later vendors.
								if (ScreenUtils.density == null) {
									ScreenUtils.density =
										AdCoreState.appContext().resources.displayMetrics.density
								}
								vendorNew.widthPx =
									(ScreenUtils.density!! * width).toInt()
							} else {
								vendorNew.widthPx =
									((widthRatio * ScreenUtils.screenWidthDp()) - ScreenUtils.toDp(widthOffset) * 2f).toInt()
							}
							// Without an explicit height the height follows the width. With
							// widthPx 1000 and the default heightRatio 1.9 it is 526.
							if (height >= 0f) {
								if (ScreenUtils.density == null) {
									ScreenUtils.density =
										AdCoreState.appContext().resources.displayMetrics.density
								}
								vendorNew.heightPx =
									(ScreenUtils.density!! * height).toInt()
							} else {
								vendorNew.heightPx = (vendorNew.widthPx / heightRatio).toInt()
							}
							val splashAreaSizeMap =
								CommonHelpers.getMap(vendorConfig, "aditem_config", "adapter_params", "splashAreaSize")
							var splashWidthRatio =
								CommonHelpers.getFloat(splashAreaSizeMap, 1.0f, "widthRatio")
							CommonHelpers.getFloat(splashAreaSizeMap, 1.0f, "heightRatio")
							var splashWidthOffset =
								CommonHelpers.getFloat(splashAreaSizeMap, 0.0f, "widthOffset")
							var splashHeightOffset =
								CommonHelpers.getFloat(splashAreaSizeMap, 40.0f, "heightOffset")
							// Splash width is the screen width times the ratio minus twice the
							// converted offset. A result of zero or less falls back to 1080.
							vendorNew.splashWidth =
								((ScreenUtils.screenWidthDp()) * splashWidthRatio - ScreenUtils.toDp(
									splashWidthOffset
								) * 2f).toInt()
							if (ScreenUtils.screenHeightPx == null) {
								ScreenUtils.screenHeightPx =
									AdCoreState.appContext().resources.displayMetrics.heightPixels
							}
							val splashHeight =
								ScreenUtils.screenHeightPx!! - ScreenUtils.toDp(splashHeightOffset)
							if (vendorNew.splashWidth <= 0) vendorNew.splashWidth = 1080
							val areaSizeMap =
								CommonHelpers.getMap(vendorConfig, "aditem_config", "adapter_params", "areaSize")
							var nativeWidth = CommonHelpers.getFloat(areaSizeMap, -1.0f, "width")
							var nativeHeight = CommonHelpers.getFloat(areaSizeMap, -1.0f, "height")
							var nativeWidthRatio = CommonHelpers.getFloat(areaSizeMap, 1.0f, "widthRatio")
							// The native area has its own ranges. The width ratio must be in (0,
							// 1] and the width offset in [0, 50). The height ratio must be in
							// (0.2, 10) and the height offset in [0, 300). A value outside its
							// range is replaced by its default.
							if (nativeWidthRatio > 1.0f || nativeWidthRatio <= 0.0f) nativeWidthRatio = 1.0f
							var nativeWidthOffset =
								CommonHelpers.getFloat(areaSizeMap, 0.0f, "widthOffset")
							if (nativeWidthOffset < 0 || nativeWidthOffset >= 50) nativeWidthOffset =
								0.0f
							var nativeHeightRatio =
								CommonHelpers.getFloat(areaSizeMap, 1.9f, "heightRatio")
							if (nativeHeightRatio >= 10.0f || nativeHeightRatio <= 0.2f) nativeHeightRatio =
								1.9f
							var nativeHeightOffset =
								CommonHelpers.getFloat(areaSizeMap, 0.0f, "heightOffset")
							if (nativeHeightOffset < 0.0f || nativeHeightOffset >= 300.0f) nativeHeightOffset =
								0.0f
							// Without an explicit width the value is screenWidthDp() divided by
							// density, times the ratio, minus twice the offset. For example 1080 /
							// 3 * 1 - 10 * 2 gives 340.
							if ((nativeWidth >= 0f)) vendorNew.widthDp = nativeWidth
							else {
								val screenWidth = ScreenUtils.screenWidthDp()
								if (ScreenUtils.density == null) {
									ScreenUtils.density =
										AdCoreState.appContext().resources.displayMetrics.density
								}
								vendorNew.widthDp =
									screenWidth / ScreenUtils.density!! * nativeWidthRatio - nativeWidthOffset * 2f
							}
							// Without an explicit height the value is widthDp divided by the ratio
							// minus twice the height offset. For example 340 / 1.9 - 0 gives about
							// 178.9.
							if ((nativeHeight >= 0f)) vendorNew.heightDp = nativeHeight
							else
								vendorNew.heightDp = vendorNew.widthDp / nativeHeightRatio - nativeHeightOffset * 2f
							val adapterParamsMap =
								CommonHelpers.getMap(vendorConfig, "aditem_config", "adapter_params")
							val appId = CommonHelpers.getString(adapterParamsMap, "", "networkRequest", "appid")
							val slotId =
								CommonHelpers.getString(adapterParamsMap, "", "networkRequest", "slotid")
							val backgroundColor = CommonHelpers.getString(adapterParamsMap, "", "backgroundColor")
							val titleColor =
								CommonHelpers.getString(adapterParamsMap, "", "custom_rendering", "titleColor")
							val brandFontColor =
								CommonHelpers.getString(adapterParamsMap, "", "custom_rendering", "brandFontColor")
							val mute = CommonHelpers.getBoolean(adapterParamsMap, false, "isMute")
							val rewardName =
								CommonHelpers.getString(adapterParamsMap, "", "rewardInfo", "rewardName")
							val rewardAmount =
								CommonHelpers.getInt(adapterParamsMap, 0, "rewardInfo", "rewardAmount")
							val clickableViewsMap =
								CommonHelpers.getMap(vendorConfig, "aditem_config", "custom_params", "clickableViews")
							// Only "all" defaults to false. Each per-view clickable flag defaults
							// to true.
							vendorNew.clickableAll = CommonHelpers.getBoolean(clickableViewsMap, false, "all")
							vendorNew.title = CommonHelpers.getBoolean(clickableViewsMap, true, "title")
							val subTitle = CommonHelpers.getBoolean(clickableViewsMap, true, "subtitle")
							vendorNew.body = CommonHelpers.getBoolean(clickableViewsMap, true, "body")
							vendorNew.icon = CommonHelpers.getBoolean(clickableViewsMap, true, "icon")
							vendorNew.image = CommonHelpers.getBoolean(clickableViewsMap, true, "image")
							vendorNew.callToAction =
								CommonHelpers.getBoolean(clickableViewsMap, true, "callToAction")
							val customParamsMap =
								CommonHelpers.getMap(vendorConfig, "aditem_config", "custom_params")
							val countPerLoad = CommonHelpers.getInt(customParamsMap, 1, "countPerLoad")
							val loadCount = CommonHelpers.getInt(customParamsMap, 1, "loadCount")
							val networkType = CommonHelpers.getInt(customParamsMap, 1, "networkType")
							// The load timeout defaults to 3000 ms and is clamped to [500, 60000].
							// For example 200 becomes 500 and 90000 becomes 60000.
							vendorNew.loadTimeout =
								CommonHelpers.getInt(customParamsMap, 3000, "loadTimeout")
							if (vendorNew.loadTimeout < 500) vendorNew.loadTimeout = 500
							if (vendorNew.loadTimeout > 60_000) vendorNew.loadTimeout = 60_000
							vendorNew.expiredTimeSecond =
								CommonHelpers.getInt(vendorConfig, 1800, "aditem_config", "expiredTimeSecond")
							// The daily, hourly and interval limits default to 0, which loadVendor
							// treats as no limit. requestRatio defaults to 1, which always
							// requests.
							vendorNew.countDaily = CommonHelpers.getInt(vendorConfig, 0, "request_config", "countDaily")
							vendorNew.countHourly =
								CommonHelpers.getInt(vendorConfig, 0, "request_config", "countHourly")
							vendorNew.intervalSecond =
								CommonHelpers.getInt(vendorConfig, 0, "request_config", "intervalSecond")
							vendorNew.requestRatio =
								CommonHelpers.getFloat(vendorConfig, 1f, "request_config", "requestRatio")
							// Only a fully parsed vendor is cached. Vendors skipped above are read
							// again the next time the strategy is parsed.
							VendorConfig.cache?.put("${placement}_$vendor", vendorNew)
						}
						vendorsNew.add(vendorNew)
					}
					if (vendorsNew.isEmpty()) {
						continue
					}
					// parallelCount is clamped to [1, 8]. For example 0 becomes 1 and 12 becomes
					// 8.
					var parallelCount = CommonHelpers.getInt(group, 1, "parallelCount")
					if (parallelCount <= 0) parallelCount = 1
					if (parallelCount > 8) parallelCount = 8
					CommonHelpers.getInt(group, 0, "loadTimeoutMillisecond")
					groupsNew.add(GroupConfig(parallelCount, vendorsNew))
				}
				if (groupsNew.isEmpty()) {
					return@parse null
				}
				// A strategy is built only when at least one group keeps at least one vendor.
				StrategyConfig(groupsNew)
			}
			// Only a successful parse is cached. A failing placement config is read again on every
			// load.
			if (strategyConfig != null) {
				StrategyCache.cache?.put(placement, strategyConfig)
			}
		}
		if (strategyConfig == null || strategyConfig.groups.isEmpty()) {
			listener?.onError(AdError(110001, "strategyConfig is empty"))
			return
		}
		// The request event is logged once per load, before any vendor is tried.
		CommonHelpers.tracker?.log(
			"inner_ad_placement_request",
			"placement",
			placement,
			"in_net",
			CrashReporter.networkType(),
			"sdk_code",
			AdCoreState.sdkCode(),
			"cfg_code",
			AdCoreState.cfgCode(),
		)
		// Only triedGroups is reset here, while triedVendors is reset per group in loadGroup.
		// Context and container are stored because loadVendor and the adapters read them from the
		// fields.
		triedGroups.clear()
		this.context = context
		this.container = container
		loadGroup(0, type, strategyConfig.groups)
	}

	/**
	 * Called from load and from loadVendor when a slot runs out of vendors. The early return while
	 * adapters are running makes the last finishing slot the one that advances the group.
	 */
	fun loadGroup(groupIndex: Int, type: Int, groups: List<GroupConfig>) {
		if (runningAdapters.isNotEmpty()) {
			return
		}
		// An index already tried is skipped by recursing with the next index.
		if (triedGroups.contains(groupIndex)) {
			loadGroup(groupIndex + 1, type, groups)
			return
		}
		// The index is marked as tried before the cancel and end checks, so a later call with the
		// same index moves on instead.
		triedGroups.add(groupIndex)
		if (canceled) {
			listener?.onError(AdError(13003, "has canceled"))
			return
		}
		// Running past the last group ends the load with 13003 "no ad".
		if (groupIndex >= groups.size) {
			listener?.onError(AdError(13003, "no ad"))
			return
		}
		// Connectivity is checked only before a fallback group. If the connectivity service cannot
		// be obtained, the result counts as not connected and is reported as 18001.
		if (groupIndex >= 1) {
			var isNetWorkConnected = false
			var cm: ConnectivityManager? = null
			try {
				cm = AdCoreState.appContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			} catch (ignored: SecurityException) {
			}
			val netInfo: NetworkInfo? = cm?.activeNetworkInfo
			if (netInfo != null) {
				isNetWorkConnected = netInfo.isConnected
			}
			if (!isNetWorkConnected) {
				listener?.onError(
					AdError(
						18001,
						"network_error"
					)
				)
				return
			}
		}
		// parallel is clamped to at least 1 again here, because the GroupConfig value is used as
		// stored.
		val group = groups[groupIndex]
		var parallel = group.parallelCount
		if (parallel <= 0) parallel = 1
		if (group.vendors.isEmpty()) {
			loadGroup(groupIndex + 1, type, groups)
			return
		}
		triedVendors.clear()
		// Slot i begins at vendor i, and there are min(parallel, vendor count) slots, so parallel
		// 3 with 2 vendors starts slots 0 and 1. When connectivity is lost after slot i >= 1 has
		// started, the remaining slots are not started.
		for (i in 0..<parallel.coerceAtMost(group.vendors.size)) {
			loadVendor(groups, groupIndex, i, i, type)
			if (i >= 1) {
				var isNetWorkConnected = false
				var cm: ConnectivityManager? = null
				try {
					cm = AdCoreState.appContext().getSystemService(
						Context.CONNECTIVITY_SERVICE
					) as ConnectivityManager
				} catch (ignored: SecurityException) {
				}
				val netInfo: NetworkInfo? = cm?.activeNetworkInfo
				if (netInfo != null) {
					isNetWorkConnected = netInfo.isConnected
				}
				if (!isNetWorkConnected) {
					return
				}
			}
		}
	}

	/**
	 * Runs one slot: it claims the next free vendor index, skips vendors that are disabled,
	 * sampled out or rate-limited, and starts the adapter. The adapter's onResult either continues
	 * this slot or finishes the whole load.
	 */
	fun loadVendor(
		groups: List<GroupConfig>,
		groupIndex: Int, parallelIndex: Int, vendorIndex: Int, type: Int,
	) {
		// After cancel no further vendor starts; once nothing is loading, loadGroup reports the
		// cancellation.
		if (canceled) {
			if (runningAdapters.isEmpty()) loadGroup(groupIndex + 1, type, groups)
			return
		}
		// An index claimed by another slot is skipped. With slots 0 and 1 and three vendors, slot
		// 0 failing finds index 1 taken and goes on to index 2.
		if (triedVendors.contains(vendorIndex)) {
			loadVendor(groups, groupIndex, parallelIndex, vendorIndex + 1, type)
			return
		}
		triedVendors.add(vendorIndex)
		val vendors = groups[groupIndex].vendors
		// This slot is out of vendors. The group advances only if no other slot still has an
		// adapter running.
		if (vendorIndex >= vendors.size) {
			if (runningAdapters.isEmpty()) {
				loadGroup(groupIndex + 1, type, groups)
			}
			return
		}
		// Offline before a later vendor ends this slot in the same way as running out of vendors.
		if (vendorIndex >= 1) {
			var isNetWorkConnected = false
			var cm: ConnectivityManager? = null
			try {
				cm = AdCoreState.appContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			} catch (ignored: SecurityException) {
			}
			val netInfo: NetworkInfo? = cm?.activeNetworkInfo
			if (netInfo != null) {
				isNetWorkConnected = netInfo.isConnected
			}
			if (!isNetWorkConnected) {
				if (runningAdapters.isEmpty()) {
					loadGroup(groupIndex + 1, type, groups)
				}
				return
			}
		}
		val vendor = vendors[vendorIndex]

		val app = AdCoreState.application
		// Vendor names map to an adapter class name and an AdType. Any other name gives null for
		// both.
		val vendorAdapterClass = when (vendor.vendorName) {
			"maxbanner" -> "com.oh.ad.maxadapter.OhMaxAdapter"
			"maxnative" -> "com.oh.ad.maxadapter.OhMaxAdapter"
			"maxinterstitial" -> "com.oh.ad.maxadapter.OhMaxAdapter"
			"maxreward" -> "com.oh.ad.maxadapter.OhMaxAdapter"
			"maxsplash" -> "com.oh.ad.maxadapter.OhMaxAdapter"
			"toponbanner" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
			"toponnative" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
			"toponinterstitial" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
			"toponreward" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
			"toponsplash" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
			else -> null
		}
		val vendorAdapterType = when (vendor.vendorName) {
			"maxbanner" -> AdType.EXPRESS
			"maxnative" -> AdType.NATIVE
			"maxinterstitial" -> AdType.INTERSTITIAL
			"maxreward" -> AdType.REWARD
			"maxsplash" -> AdType.SPLASH
			"toponbanner" -> AdType.EXPRESS
			"toponnative" -> AdType.NATIVE
			"toponinterstitial" -> AdType.INTERSTITIAL
			"toponreward" -> AdType.REWARD
			"toponsplash" -> AdType.SPLASH
			else -> null
		}
		var adapter: AdAdapter? = null
		// The adapter comes from a static createInstance(AdType, VendorConfig) called through
		// reflection. Any Throwable, or a result that is not an AdAdapter, leads to
		// FallbackAdapter.
		if (vendorAdapterClass != null && vendorAdapterType != null) {
			try {
				val vendorAdapterClassObj = Class.forName(vendorAdapterClass)
				val vendorAdapterMethodObj = vendorAdapterClassObj.getMethod(
					"createInstance", AdType::class.java, VendorConfig::class.java
				)
				val adapterObj = vendorAdapterMethodObj.invoke(null, vendorAdapterType, vendor)
				if (adapterObj is AdAdapter) {
					adapter = adapterObj
				}
			} catch (ignored: Throwable) {
			}
			if (adapter == null) adapter = FallbackAdapter(vendor)
		} else {
			// An unknown vendor name throws in a debuggable build. Otherwise it falls back to
			// FallbackAdapter.
			if (DebugUtils.isDebuggable()) throw  RuntimeException("not found adapter impl, vendor = ${vendor.vendorName}")
			adapter = FallbackAdapter(vendor)
		}
		var enable = vendor.enabled

		if (enable) {
			val ratio = vendor.requestRatio
			// Sampling applies only for a ratio in (0, 1]. nextFloat() is in [0, 1), so a ratio of
			// 0.3 lets about 30% of requests through, and a ratio of 1 always passes.
			if (ratio > 0f && ratio <= 1f && Random.nextFloat() > vendor.requestRatio) {
				enable = false
			}
		}
		if (enable) {
			// per-day and per-hour request limits, plus the minimum interval between requests
			if (vendor.countDaily > 0 || vendor.countHourly > 0 || vendor.intervalSecond > 0) {
				// Request counts and the last request time are kept in the "ohads_request_log"
				// preferences under keys that end with vendor.placementId.
				val prefs = Preferences("ohads_request_log", Context.MODE_PRIVATE)
				val preTime = prefs.getLong("REQUEST_TIME_" + vendor.placementId)
				val currentTime = System.currentTimeMillis()
				var ok = true
				val preDate = Calendar.getInstance()
				preDate.timeInMillis = preTime
				val currentDate = Calendar.getInstance()
				currentDate.timeInMillis = currentTime
				// A day is compared by year, month and day of month in the default Calendar time
				// zone.
				val sameDay = preDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) &&
						preDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) &&
						preDate.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH)
				// The first request on a new day resets both counters to 1, stores the time, and
				// is allowed.
				if (!sameDay) {
					prefs.putLong("REQUEST_TIME_" + vendor.placementId, currentTime)
					prefs.putInt("REQUEST_COUNT_DAILY_" + vendor.placementId, 1)
					prefs.putInt("REQUEST_COUNT_HOURLY_" + vendor.placementId, 1)
				} else {
					// A request inside the interval is refused without changing the stored values.
					// For example, with a 60-second interval a request 30 seconds after the last
					// one is refused.
					if (vendor.intervalSecond > 0 && currentTime - preTime < vendor.intervalSecond * 1000) {
						ok = false
					}
					if (ok) {
						var countDaily = prefs.getInt("REQUEST_COUNT_DAILY_" + vendor.placementId)
						// The range 1..countDaily leaves a limit of 0 disabled. With a limit of 5
						// and 5 stored requests, the request is refused.
						if (vendor.countDaily in 1..countDaily) {
							ok = false
						}
						if (ok) {
							// The hourly count starts again in a new hour of the same day.
							var countHourly = if (preDate.get(Calendar.HOUR_OF_DAY) != currentDate.get(Calendar.HOUR_OF_DAY)) 0
								else prefs.getInt("REQUEST_COUNT_HOURLY_" + vendor.placementId)
							if (vendor.countHourly in 1..countHourly) {
								ok = false
							}
							if (ok) {
								// Time and counters are written only for an allowed request, so
								// refused attempts do not count toward the limits.
								prefs.putLong("REQUEST_TIME_" + vendor.placementId, currentTime)
								countDaily++
								prefs.putInt(
									"REQUEST_COUNT_DAILY_" + vendor.placementId,
									countDaily
								)
								countHourly++
								prefs.putInt(
									"REQUEST_COUNT_HOURLY_" + vendor.placementId,
									countHourly
								)
							}
						}
					}
				}
				if (!ok) {
					enable = false
				}
			}
		}
		// A skipped vendor is logged as started and then with result 4 and duration 0, and the
		// same slot moves on to the next index.
		if (!enable) {
			CrashReporter.logStart(adapter, groupIndex, parallelIndex)
			CrashReporter.logResult(
				adapter,
				groupIndex,
				parallelIndex,
				4,
				0L
			)
			loadVendor(groups, groupIndex, parallelIndex, vendorIndex + 1, type)
			return
		}
		// Without a stored context the vendor is skipped like a disabled one.
		val context = this.context ?: run {
			loadVendor(groups, groupIndex, parallelIndex, vendorIndex + 1, type)
			return@loadVendor
		}

		// The adapter is registered as running before its callback is set and before it starts.
		// This keeps loadGroup from advancing while it loads.
		runningAdapters.add(adapter)
		// A null or empty result continues this slot with the next vendor. The first non-empty
		// result stops every other adapter still loading, clears the list, and reports success.
		adapter.onResult = { adapter, loadedAds, error ->
			runningAdapters.remove(adapter)
			if (loadedAds.isNullOrEmpty()) {
				loadVendor(groups, groupIndex, parallelIndex, vendorIndex + 1, type)
			} else {
				if (runningAdapters.isNotEmpty()) {
					runningAdapters.let { adapters ->
						// stop the adapters of this group that are still loading
						for (otherAdapter in ArrayList(adapters)) {
							// State 1 is set when loading starts below. Each such adapter is
							// marked 3, logged with result 2, and has its pending timeout removed.
							// Clearing its onResult keeps it from continuing its slot, and then it
							// is released.
							if (otherAdapter.state != 1) continue
							otherAdapter.state = 3
							otherAdapter.duration()
							CrashReporter.logResult(
								otherAdapter,
								otherAdapter.groupIndex,
								otherAdapter.slot,
								2,
								otherAdapter.duration()
							)
							otherAdapter.handler.removeCallbacksAndMessages(null)
							otherAdapter.onResult = null
							otherAdapter.release()
						}
					}
					// The list is cleared so that loadGroup's running check passes on a later
					// load.
					runningAdapters.clear()
				}
				listener?.onSuccess(loadedAds)
				listener?.onError(null)
			}
		}
		val container = this.container
		// Only an adapter in state 0 is started here. Starting it records the start time, the
		// group and the slot, and then schedules the timeout.
		when (adapter.state) {
			0 -> {
				adapter.state = 1
				adapter.startTime = System.currentTimeMillis()
				adapter.groupIndex = groupIndex
				adapter.slot = parallelIndex
				CrashReporter.logStart(adapter, groupIndex, parallelIndex)
				adapter.startLoad(context, container)
				// onLoadTimeout runs after the configured timeout, or after 3000 ms if that value
				// is under 500. A winning adapter in the same group removes this callback from the
				// other adapters' handlers.
				adapter.handler.postDelayed(
					{
						adapter.onLoadTimeout()
					},
					(if (adapter.config.loadTimeout < 500)
						3000 else adapter.config.loadTimeout).toLong()
				)
			}
		}
	}
}
