/*
 * Builds one JSON string that reports the state and results of the current download task.
 * getReportInfo creates a single JSONObject and passes it through a fixed series of private
 * setters. Most setters read counters, timestamps and per-channel maps from the task handle that
 * TaskHandleOp holds, and others read DownloadInitInfo, ConfigProxy or DownloadListenerProxy. The
 * only value handed from one setter to another is the local DNS total returned by setLocaldnsTime,
 * which setDlTaskCost adds into its dns figure. Map keys are reduced to a CDN index by
 * Util.getCdnIndex, or to Util.getDomainFirstPart when that returns "-1".
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.config.ConfigProxy;
import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;
import com.netease.download.util.LogUtil;
import com.netease.download.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no report state of its own: every value is read again from the shared singletons on each
 * call, so a report shows their state at the moment getReportInfo runs.
 */
public class ReportInfo {
	private static final String TAG = "ReportInfo_new";
	private static ReportInfo sReportInfo = null;

	private ReportInfo() {}

	/**
	 * Creates the instance on first use and returns the same one afterwards.
	 */
	public static ReportInfo getInstance() {
		if(sReportInfo == null) {
			sReportInfo = new ReportInfo();
		}
		return sReportInfo;
	}

	/**
	 * Writes complete_rate as successful files divided by the total file count, as a percentage
	 * rounded to two decimals: 7 of 9 files gives 77.777…, which is formatted as "77.78" and
	 * parsed back to 77.78. A zero total writes 0.0 instead, because dividing by it would give a
	 * non-finite value that cannot be formatted and parsed back.
	 */
	private void setCompleteRate(JSONObject jsonObject) {
		try {
			// A point as decimal separator whatever the device locale, so parseDouble reads it back.
			DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
			if (DownloadListenerProxy.getmTotalFileCount() != 0) {
				// The cast to float happens before the division so that whole-number counts are
				// not truncated; integer division would turn 7/9 into 0.
				jsonObject.put("complete_rate", Double.parseDouble(df.format((float) TaskHandleOp.getInstance().getTaskHandle().getTaskFileSuccessCount() / DownloadListenerProxy.getmTotalFileCount() * 100f)));
			}
			else {
				jsonObject.put("complete_rate", 0.0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds the merge rate to four decimals in the same way, so 0.123456 becomes the string
	 * "0.1235" and then the number 0.1235.
	 */
	private void setDlMergeRate(JSONObject jsonObject) {
		try {
			DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
			jsonObject.put("dl_merge_rate", Double.parseDouble(df.format(TaskHandleOp.getInstance().getTaskHandle().getMergeRate())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes dl_task_cost. total is the task end time minus its start time, and params is the span
	 * of parameter parsing. download holds per-CDN cost for the gph, gdl and update channels only.
	 * dns is the local DNS total plus the HTTPDNS span.
	 */
	private void setDlTaskCost(JSONObject jsonObject, long localdnsTime) {
		JSONObject taskCost = new JSONObject();
		try {
			taskCost.put("total", TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartTask());
			long httpdnsCost = TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishHTTPDNS() - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartHTTPDNS();
			taskCost.put("params", TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishParseParams() - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartParseParams());
			HashMap<String, Long> channelCost = TaskHandleOp.getInstance().getTaskHandle().getChannelDownloadCostTimeMap();
			JSONObject downloadCost = new JSONObject();
			// Entries whose key parses to any other channel are dropped, and an empty or null map
			// still writes an empty download object.
			if (channelCost != null && !channelCost.isEmpty()) {
				for (Map.Entry<String, Long> entry : channelCost.entrySet()) {
					String channel = Util.parseChannel(entry.getKey());
					if (!TextUtils.isEmpty(channel) && ("gph".equals(channel) || "gdl".equals(channel) || "update".equals(channel))) {
						String cdnIndex = Util.getCdnIndex(entry.getKey());
						// download is not nested by channel, so entries of different channels that
						// share an index land on one key, and the later one in HashMap order
						// replaces the earlier.
						if (!"-1".equals(cdnIndex)) {
							downloadCost.put(cdnIndex, entry.getValue());
						} else {
							downloadCost.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
						}
					}
				}
			}
			taskCost.put("download", downloadCost);
			// localdnsTime comes from setLocaldnsTime. If that method failed partway, the value
			// holds only the costs summed before the failure.
			taskCost.put("dns", localdnsTime + httpdnsCost);
			jsonObject.put("dl_task_cost", taskCost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes localdns_ips grouped first by channel and then by CDN index or domain part. For
	 * example, gdl keys with indexes 1 and 2 give {"gdl":{"1":[…],"2":[…]}}. Only the gph, gdl and
	 * update channels are kept, and the key is written even when the map is empty.
	 */
	private void setLocaldnsIps(JSONObject jsonObject) {
		try {
			HashMap<String, JSONArray> channelDnsIp = TaskHandleOp.getInstance().getTaskHandle().getChannelDnsIpMap();
			JSONObject localdnsIps = new JSONObject();
			if (channelDnsIp != null && !channelDnsIp.isEmpty()) {
				for (Map.Entry<String, JSONArray> entry : channelDnsIp.entrySet()) {
					String channel = Util.parseChannel(entry.getKey());
					if (!TextUtils.isEmpty(channel) && ("gph".equals(channel) || "gdl".equals(channel) || "update".equals(channel))) {
						JSONObject channelIps = null;
						if(!TextUtils.isEmpty(channel)) {
							// An existing channel object is fetched so that several map entries of
							// one channel build up one nested object rather than replacing each
							// other.
							if(localdnsIps.has(channel)) {
								channelIps = localdnsIps.getJSONObject(channel);
							} else {
								channelIps = new JSONObject();
							}
						}
						String cdnIndex = Util.getCdnIndex(entry.getKey());
						if (!"-1".equals(cdnIndex)) {
							channelIps.put(cdnIndex, entry.getValue());
						} else {
							channelIps.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
						}
						// Needed for a newly created channel object; for one that already exists
						// this puts the same reference back.
						localdnsIps.put(channel, channelIps);
					}
				}
			}
			jsonObject.put("localdns_ips", localdnsIps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The removed_ip flag is always written. removed_ips is written only when the map has entries,
	 * which differs from localdns_ips. Grouping and channel filtering follow setLocaldnsIps.
	 */
	private void setRemovedIps(JSONObject jsonObject) {
		try {
			jsonObject.put("removed_ip", TaskHandleOp.getInstance().getTaskHandle().isRemoveIp());
			HashMap<String, JSONArray> removeIps = TaskHandleOp.getInstance().getTaskHandle().getRemoveIpsMap();
			if (removeIps != null && !removeIps.isEmpty()) {
				JSONObject removedIps = new JSONObject();
				for (Map.Entry<String, JSONArray> entry : removeIps.entrySet()) {
					String channel = Util.parseChannel(entry.getKey());
					if (!TextUtils.isEmpty(channel) && ("gph".equals(channel) || "gdl".equals(channel) || "update".equals(channel))) {
						JSONObject channelIps = null;
						if(!TextUtils.isEmpty(channel)) {
							if(removedIps.has(channel)) {
								channelIps = removedIps.getJSONObject(channel);
							} else {
								channelIps = new JSONObject();
							}
						}
						String cdnIndex = Util.getCdnIndex(entry.getKey());
						if (!"-1".equals(cdnIndex)) {
							channelIps.put(cdnIndex, entry.getValue());
						} else {
							channelIps.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
						}
						removedIps.put(channel, channelIps);
					}
				}
				jsonObject.put("removed_ips", removedIps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other IP setters, this applies no gph/gdl/update filter, so every parsed channel
	 * appears under httpdns_ips.
	 */
	private void setHttpdnsIps(JSONObject jsonObject) {
		try {
			// The httpdns flag is written before the map is read, so it is present even when no
			// HTTPDNS addresses were recorded.
			jsonObject.put("httpdns", TaskHandleOp.getInstance().getTaskHandle().isIsHttpdns());
			HashMap<String, JSONArray> channelhttpdnsIp = TaskHandleOp.getInstance().getTaskHandle().getChannelHttpdnsIpMap();
			if (channelhttpdnsIp != null && !channelhttpdnsIp.isEmpty()) {
				JSONObject httpdnsIps = new JSONObject();
				for (Map.Entry<String, JSONArray> entry : channelhttpdnsIp.entrySet()) {
					String channel = Util.parseChannel(entry.getKey());
					JSONObject channelIps = null;
					if(!TextUtils.isEmpty(channel)) {
						if(httpdnsIps.has(channel)) {
							channelIps = httpdnsIps.getJSONObject(channel);
						} else {
							channelIps = new JSONObject();
						}
					}
					String cdnIndex = Util.getCdnIndex(entry.getKey());
					if (!"-1".equals(cdnIndex)) {
						channelIps.put(cdnIndex, entry.getValue());
					} else {
						channelIps.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
					}
					httpdnsIps.put(channel, channelIps);
				}
				jsonObject.put("httpdns_ips", httpdnsIps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * retcode_num is written only when at least one failure code was counted, so a run with no
	 * failures reports no success count here either.
	 */
	private void setRetcodeNum(JSONObject jsonObject) {
		try {
			HashMap<Integer, Long> categoryDownloadRetCode = TaskHandleOp.getInstance().getTaskHandle().getTaskFailCodeMap();
			if (categoryDownloadRetCode == null || categoryDownloadRetCode.isEmpty()) {
				return;
			}
			JSONObject taskFailCodeJsonObject = new JSONObject();
			// "0" holds the success count. Example: 40 successes, failures {3:2} and 1 cancel give
			// {"0":40,"3":2,"12":1}.
			taskFailCodeJsonObject.put("0", TaskHandleOp.getInstance().getTaskHandle().mTaskFileSuccessCount);
			for (Map.Entry<Integer, Long> entry : categoryDownloadRetCode.entrySet()) {
				// Appending "" turns the integer code into a string, because JSON object keys are
				// strings.
				taskFailCodeJsonObject.put(entry.getKey() + "", entry.getValue());
			}
			// The cancel count is put after the loop, so it replaces any "12" entry copied from
			// the failure map, and a zero count leaves such an entry as it was.
			if(TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount() != 0) {
				// "12" is the cancel result code
				taskFailCodeJsonObject.put("12", TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount());
			}
			jsonObject.put("retcode_num", taskFailCodeJsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes httpcode_num with the overall HTTP failure count under "total" and one count per HTTP
	 * status code. The key is left out when no HTTP failure was recorded.
	 */
	private void setHttpcodeNum(JSONObject jsonObject) {
		try {
			HashMap<Integer, Long> categoryDownloadHttpRetCode = TaskHandleOp.getInstance().getTaskHandle().getHttpFailMap();
			if (categoryDownloadHttpRetCode == null || categoryDownloadHttpRetCode.isEmpty()) {
				return;
			}
			JSONObject taskHttpFailCodeJsonObject = new JSONObject();
			taskHttpFailCodeJsonObject.put("total", TaskHandleOp.getInstance().getTaskHandle().getHttpFailCount());
			for (Map.Entry<Integer, Long> entry : categoryDownloadHttpRetCode.entrySet()) {
				taskHttpFailCodeJsonObject.put(entry.getKey() + "", entry.getValue());
			}
			jsonObject.put("httpcode_num", taskHttpFailCodeJsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one top-level key per failure code, holding that code's file array as stored. Code 3
	 * becomes "errcode_3_files". Nothing is written when the map is null or empty.
	 */
	private void setErrCodeFiles(JSONObject jsonObject) {
		try {
			HashMap<Integer, JSONArray> taskFailFileInfoMap = TaskHandleOp.getInstance().getTaskHandle().getTaskFailFileInfoMap();
			if (taskFailFileInfoMap != null && taskFailFileInfoMap.size() > 0) {
				for (Map.Entry<Integer, JSONArray> entry : taskFailFileInfoMap.entrySet()) {
					jsonObject.put("errcode_" + entry.getKey() + "_files", entry.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for HTTP status codes: 404 becomes "httpcode_404_files".
	 */
	private void setHttpcodeFiles(JSONObject jsonObject) {
		try {
			HashMap<Integer, JSONArray> httpFailFileNameMap = TaskHandleOp.getInstance().getTaskHandle().getHttpFailFileNameMap();
			if (httpFailFileNameMap != null && httpFailFileNameMap.size() > 0) {
				for (Map.Entry<Integer, JSONArray> entry : httpFailFileNameMap.entrySet()) {
					jsonObject.put("httpcode_" + entry.getKey() + "_files", entry.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes dl_task_speed. total is the whole task's size in kilobytes divided by its elapsed
	 * time in seconds. max, min and avg are three objects keyed by CDN index or domain part, and
	 * they hold the per-key extremes and mean of the recorded speed samples.
	 */
	private void setDlTaskSpeed(JSONObject jsonObject) {
		try {
			HashMap<String, JSONArray> speeds = TaskHandleOp.getInstance().getTaskHandle().getChannelSpeedMap();
			if(speeds == null || speeds.isEmpty()){
				return;
			}
			JSONObject speedTaskjsonObject = new JSONObject();
			long allsize = TaskHandleOp.getInstance().getTaskHandle().getTaskAllSizes();//byte
			double kilo = allsize * 1.d/1024;//kb
			// Elapsed time divided by 1000 gives seconds. Example: 10,485,760 bytes is 10,240 KB;
			// over 20,000 units that is 20 s, so total is 512. A zero elapsed time makes the
			// quotient infinite or NaN, which the long cast turns into Long.MAX_VALUE or 0.
			double second = (TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() - TaskHandleOp.getInstance().getTaskHandle().mTimeToStartTask) * 1.d/1000;
			long averageTotalSpeed = (long)(kilo/second);
			speedTaskjsonObject.put("total", averageTotalSpeed);
			for (Map.Entry<String, JSONArray> entry : speeds.entrySet()) {
				JSONArray channelSpeeds = entry.getValue();
				// Start values for the scan. Any sample replaces max, and any sample below
				// 1,073,741,824 replaces min. With no samples both start values are written
				// unchanged.
				long maxSpeed = -1;
				long minSpeed = 1024 * 1024 * 1024;
				long sumSpeed = 0;
				if (entry.getKey() != null && channelSpeeds.length() > 0) {
					for (int i = 0; i < channelSpeeds.length(); i++) {
						long value = channelSpeeds.getLong(i); //Bytes/s
						if (value > maxSpeed) {
							maxSpeed = value;
						}
						if (value < minSpeed) {
							minSpeed = value;
						}
						sumSpeed += value;
					}
				}
				// The max, min and avg objects are shared by all map entries, so each pass fetches
				// the object built so far and adds its own key.
				JSONObject maxSpeeds = null;
				if(speedTaskjsonObject.has("max")) {
					maxSpeeds = speedTaskjsonObject.getJSONObject("max");
				} else {
					maxSpeeds = new JSONObject();
				}
				JSONObject minSpeeds = null;
				if(speedTaskjsonObject.has("min")) {
					minSpeeds = speedTaskjsonObject.getJSONObject("min");
				} else {
					minSpeeds = new JSONObject();
				}
				JSONObject avgSpeeds = null;
				if(speedTaskjsonObject.has("avg")) {
					avgSpeeds = speedTaskjsonObject.getJSONObject("avg");
				} else {
					avgSpeeds = new JSONObject();
				}

				String cdnIndex = Util.getCdnIndex(entry.getKey());
				if (!"-1".equals(cdnIndex)) {
					if(maxSpeeds != null) {
						maxSpeeds.put(cdnIndex, maxSpeed);
					}
					if(minSpeeds != null) {
						minSpeeds.put(cdnIndex, minSpeed);
					}
					if(avgSpeeds != null) {
						// Integer division truncates the mean: samples 100, 200 and 250 sum to
						// 550, and 550/3 writes 183.
						avgSpeeds.put(cdnIndex, sumSpeed/channelSpeeds.length());
					}
				} else {
					if(maxSpeeds != null) {
						maxSpeeds.put(Util.getDomainFirstPart(entry.getKey()), maxSpeed);
					}
					if(minSpeeds != null) {
						minSpeeds.put(Util.getDomainFirstPart(entry.getKey()), minSpeed);
					}
					if(avgSpeeds != null) {
						avgSpeeds.put(Util.getDomainFirstPart(entry.getKey()), sumSpeed/channelSpeeds.length());
					}
				}
				// Putting the objects back is what creates them on the first pass; on later passes
				// it stores the same references again.
				speedTaskjsonObject.put("max", maxSpeeds);
				speedTaskjsonObject.put("min", minSpeeds);
				speedTaskjsonObject.put("avg", avgSpeeds);
			}

			jsonObject.put("dl_task_speed", speedTaskjsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the local DNS cost per channel into the report.
	 * @param jsonObject report object
	 * @return total local DNS cost
	 */
	private long setLocaldnsTime(JSONObject jsonObject) {
		// ret is declared outside the try so that a partial sum is still returned if an exception
		// cuts the loop short.
		long ret = 0L;
		try {
			HashMap<String, Long> dnsCost = TaskHandleOp.getInstance().getTaskHandle().getChannelDnsCostTimeMap();
			JSONObject dnsTimes = new JSONObject();
			if (dnsCost != null && !dnsCost.isEmpty()) {
				for (Map.Entry<String, Long> entry : dnsCost.entrySet()) {
					String channel = Util.parseChannel(entry.getKey());
					if (!TextUtils.isEmpty(channel) && ("gph".equals(channel) || "gdl".equals(channel) || "update".equals(channel))) {
						JSONObject channelTimes = null;
						if(dnsTimes.has(channel)) {
							channelTimes = dnsTimes.getJSONObject(channel);
						} else {
							channelTimes = new JSONObject();
						}
						String cdnIndex = Util.getCdnIndex(entry.getKey());
						if (!"-1".equals(cdnIndex)) {
							channelTimes.put(cdnIndex, entry.getValue());
						} else {
							channelTimes.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
						}
						// Only costs of the kept channels enter the total; entries of other
						// channels appear neither in the JSON nor in the sum.
						ret = ret + entry.getValue();
						dnsTimes.put(channel, channelTimes);
					}
				}
			}
			jsonObject.put("localdns_time", dnsTimes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Writes dl_task_sizes. total uses the merge-aware overall size in both modes. finish takes
	 * verified merged-file sizes in merge mode and verified plain-file sizes otherwise.
	 */
	private void setDlTaskSizes(JSONObject jsonObject) {
		try {
			JSONObject sizes = new JSONObject();
			sizes.put("total", TaskHandleOp.getInstance().getTaskHandle().getTaskMergeAllSizes());
			sizes.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskCurTimeDownloadSizes());
			if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
				sizes.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskDownloadMergeFileVerifySizes());
			} else {
				sizes.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskDownloadFileVerifySizes());
			}
			jsonObject.put("dl_task_sizes", sizes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes dl_task_files. Both modes share total, validate, request and request_error, and merge
	 * mode swaps in merged-file counts for transfer, finish and verify_error. finish adds this
	 * run's verified files to those already valid: 12 verified plus 5 valid gives 17.
	 */
	private void setDlTaskFiles(JSONObject jsonObject) {
		try {
			JSONObject files = new JSONObject();
			if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
				files.put("total", DownloadListenerProxy.getmTotalFileCount());
				files.put("validate", TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
				files.put("request", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreCount());
				files.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileCount());
				files.put("request_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreFailCount());
				files.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
				files.put("verify_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileVerifyFailCount());
			} else {
				files.put("total", DownloadListenerProxy.getmTotalFileCount());
				files.put("validate", TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
				files.put("request", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreCount());
				files.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreSuccessCount());
				files.put("request_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreFailCount());
				files.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
				files.put("verify_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreVerifyFailCount());
			}
			jsonObject.put("dl_task_files", files);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the two SDK version fields under key names taken from KeyConst.
	 */
	private void setSDC(JSONObject jsonObject) {
		try {
			jsonObject.put(KeyConst.KEY_UNISDK_VER, DownloadInitInfo.getInstances().getmUnisdkVersion());
			jsonObject.put(KeyConst.KEY_UNI_CHANNEL_VER, DownloadInitInfo.getInstances().getmUnisdkChannelVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the config parameters object is null, the resulting exception is caught and
	 * dl_params_split is simply left out.
	 */
	private void setDlParamsSplit(JSONObject jsonObject) {
		try {
			jsonObject.put("dl_params_split", ConfigProxy.getInstances().getmConfigParams().mSplitThreshold);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All fields share one try, so an exception stops the remaining puts while the fields already
	 * written stay in the report. The boolean parameters are stored as the strings "true" or
	 * "false" by appending "", and the other values keep their own JSON types.
	 */
	private void setBaseInfo(JSONObject jsonObject) {
		try {
			jsonObject.put("sessionid", TaskHandleOp.getInstance().getTaskHandle().getSessionid());
			jsonObject.put("transid", DownloadInitInfo.getInstances().getmTransid());
			jsonObject.put("udid", DownloadInitInfo.getInstances().getmUdid());
			jsonObject.put("orbit_id", TaskHandleOp.getInstance().getTaskHandle().getNtesOrbitId());
			jsonObject.put("os_name", DownloadInitInfo.getInstances().getmOsName());
			jsonObject.put("os_ver", DownloadInitInfo.getInstances().getmOsVer());
			jsonObject.put("mobile_type", DownloadInitInfo.getInstances().getmMobileType());
			jsonObject.put("timezone", DownloadInitInfo.getInstances().getmTimeZone());
			jsonObject.put("areazone", DownloadInitInfo.getInstances().getmAreaZone());
			jsonObject.put("network", ReportUtil.getInstances().getNetworkType());
			jsonObject.put("network_isp", DownloadInitInfo.getInstances().getmImsi());
			jsonObject.put("network_signal", ReportUtil.getInstances().getNetworkSignal());
			jsonObject.put("network_lost", TaskHandleOp.getInstance().getTaskHandle().getNetworkLost());
			jsonObject.put("network_switch", TaskHandleOp.getInstance().getTaskHandle().getNetworkSwitch());
			jsonObject.put("app_channel", DownloadInitInfo.getInstances().getmAppChannel());
			// This version is a fixed literal in this class and is not read from the init info.
			jsonObject.put("udt_ver", "2.8.10");
			jsonObject.put("project", DownloadInitInfo.getInstances().getProjectId());
			jsonObject.put("dl_params_threadnum", TaskHandleOp.getInstance().getTaskHandle().getThreadnum());
			jsonObject.put("dl_params_downloadid", TaskHandleOp.getInstance().getTaskHandle().getDownloadId());
			jsonObject.put("dl_params_wifionly", TaskHandleOp.getInstance().getTaskHandle().isWifiOnly() + "");
			jsonObject.put("dl_params_oversea", TaskHandleOp.getInstance().getTaskHandle().getOverSea());
			jsonObject.put("dl_params_isrenew", TaskHandleOp.getInstance().getTaskHandle().isRenew() + "");
			jsonObject.put("dl_params_mergemode", TaskHandleOp.getInstance().getTaskHandle().isMergeMode() + "");
			jsonObject.put("dl_params_mergespace", TaskHandleOp.getInstance().getTaskHandle().getMergeSpace());
			jsonObject.put("dl_params_mergemax", TaskHandleOp.getInstance().getTaskHandle().getMergeMax());
			jsonObject.put("dl_params_type", TaskHandleOp.getInstance().getTaskHandle().getType());
			jsonObject.put("dl_files", DownloadListenerProxy.getmTotalFileCount());
			jsonObject.put("dl_sizes", TaskHandleOp.getInstance().getTaskHandle().getTaskAllSizes());
			jsonObject.put("dl_type", TaskHandleOp.getInstance().getTaskHandle().getChannel1());
			jsonObject.put("status", TaskHandleOp.getInstance().getTaskHandle().getStatus());
			jsonObject.put("testlog", TaskHandleOp.getInstance().getTaskHandle().getLogTest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With ifToReportBase true only the base fields are sent. Each setter catches its own
	 * exceptions, so a failing section is left out while the rest of the report is still returned.
	 * Synchronized so two reports are never built at once.
	 */
	public synchronized String getReportInfo(boolean ifToReportBase) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Base fields are written first and on every call, so even a base-only report carries
			// identity, device and task parameters.
			setBaseInfo(jsonObject);
			if(!ifToReportBase) {
				setDlParamsSplit(jsonObject);
				setLocaldnsIps(jsonObject);
				// Must run before setDlTaskCost, whose dns figure adds this returned total.
				long localdnsTime = setLocaldnsTime(jsonObject);
				setHttpdnsIps(jsonObject);

				setCompleteRate(jsonObject);
				setDlMergeRate(jsonObject);

				setDlTaskFiles(jsonObject);
				setDlTaskSizes(jsonObject);
				setDlTaskCost(jsonObject, localdnsTime);
				setDlTaskSpeed(jsonObject);

				setRemovedIps(jsonObject);
				setRetcodeNum(jsonObject);
				setHttpcodeNum(jsonObject);

				setErrCodeFiles(jsonObject);
				setHttpcodeFiles(jsonObject);
				setSDC(jsonObject);
				
			}
		} catch (Exception e) {
			// This is reached only if something outside the setters' own catches throws. The JSON
			// built so far is still returned below.
			LogUtil.i(TAG, "ReportInfo_new [getReportInfo] Exception="
					+ e.toString());
			e.printStackTrace();
		}
		// Keys appear in the order JSONObject iterates them, which need not match the order of the
		// put calls.
		return jsonObject.toString();
	}

}
