/*
 * Collects the timing and network details of one live-stream pull and posts them as a stat report.
 * A caller fills a PullStreamRecord with millisecond timestamps and room data, then calls
 * reportAsync, which runs reportPullStat on a new thread. reportPullStat serialises the record
 * with toJsonString, which follows the stream URL's redirects and resolves the final host to an
 * IP, then posts it once to the pull-stat URL together with common parameters. Failures along the
 * way are logged or printed and never retried.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.http.ParamsEncoder;
import com.qihoo.gamecenter.sdk.common.utils.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.user.LoginUserInfo;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.time.ServerTimeUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 直播拉流统计数据的采集与上报
 *
 */
public class PullStreamStats {

    /***
     * 直播拉流的相关统计记录
     *
     */
    public static class PullStreamRecord {
        /**
         * The three timestamps are in milliseconds; toJsonString turns them into seconds and adds
         * the server time gap, so a field left at 0 is reported as the gap alone.
         */
        public long requestTime = 0;        // 第一步：开始请求拉流时的系统时间(单位:毫秒)
        public long connectTime = 0;        // 第二步：连接成功时的系统时间(单位:毫秒)
        public long firstFrameTime = 0;     // 第三步：第一帧画面时间戳(单位:毫秒)
        public String roomId;               // 直播间Id
        public String roomKey;              // 房间key
        public String clientIp;             // 客户端IP
        public String streamUrl;
        public int bufferSize;
        public int bufferTimes;
        public String skipTimes;

        /**
         * <pre>转换为通用的请求json字符串参数，如下：<br />
         *    {<br />
         *          t1,<br />                      string   第一步时间，请求链接时间戳(秒)<br />
         *          t2,<br />                      string   第二步时间，连接成功时间戳(秒)<br />
         *          t3,<br />                      string   第三步时间，收到第一帧时间戳(秒)<br />
         *          time,<br />                    string   第二步-第一步的时间差(秒)
         *          buffersize,<br />              string   客户端缓冲区大小
         *          buffertimes,<br />             string   客户端buffer的次数
         *          clientip,<br />                string   客户端出口IP
         *          serverip,<br />                string   服务端入口IP(重定向过的)
         *          cdn,<br />                     string   服务端域名
         *          roomkey,<br />                 string   房间key
         *          plat,<br />                    string   标识字符串，固定为sdk
         *          version,<br />                 string   sdk版本
         *          skiptimes,<br />               string   切源次数
         *          src,<br />                     string   来源包
         *          qid,<br />                     string   qid，未登录时为0
         *          roomid<br />                   string   房间id
         *    }<br />
         * </pre>
         *
         * @return json字符串，出错时为空字符串
         */
        public String toJsonString(final Context context) {
            // Blocking: it opens an HTTP connection and performs a DNS lookup, so run it off the
            // main thread, as reportAsync does. It returns "" for a null context or any exception.
            if (null == context) {
                return "";
            }

            String jsonString = "";
            try {
                long serverTimeGap = ServerTimeUtils.getServerTimeGap(context);
                LogUtils.debug("PullStreamStat", "[toJsonStr] serTimeGap=" + serverTimeGap);
                // The pattern always prints six decimals with no forced integer digit, so 0.25
                // becomes ".250000".
                DecimalFormat decimalFormat = new DecimalFormat("#.000000");
                // Example: requestTime 1500, connectTime 2250 and a gap of 100 give t1
                // "101.500000", t2 "102.250000" and time "0.750000"; the gap cancels out of time.
                double t1 = requestTime / 1000d + serverTimeGap;
                double t2 = connectTime / 1000d + serverTimeGap;
                double t3 = firstFrameTime / 1000d + serverTimeGap;

                JSONObject root = new JSONObject();
                root.put("t1", decimalFormat.format(t1));
                root.put("t2", decimalFormat.format(t2));
                root.put("t3", decimalFormat.format(t3));
                root.put("time", decimalFormat.format(t2 - t1));
                root.put("buffersize", String.valueOf(bufferSize));
                root.put("buffertimes", String.valueOf(bufferTimes));
                root.put("clientip", clientIp);

                // serverip is taken from the host after redirects, while cdn below is the host of
                // the original streamUrl.
                String redirUrl = "";
                if (!TextUtils.isEmpty(streamUrl)) {
                    redirUrl = resolveRedirectUrl(streamUrl);
                }

                String serverIP = "";
                if (!TextUtils.isEmpty(redirUrl)) {
                    serverIP = resolveHostIp(redirUrl);
                }
                root.put("serverip", serverIP);

                String host = "";
                if (!TextUtils.isEmpty(streamUrl)) {
                    host = Uri.parse(streamUrl).getHost();
                }
                root.put("cdn", host);
                root.put("roomkey", roomKey);
                root.put("plat", "sdk");
                root.put("version", ApiUrls.getVersion());
                root.put("skiptimes", skipTimes);
                root.put("src", DisplayUtils.getSource(context));

                // When no user is logged in the qid is empty, and it is reported as "0".
                String qid = LoginUserInfo.getQid();
                if (TextUtils.isEmpty(qid)) {
                    qid = "0";
                }

                root.put("qid", qid);
                root.put("roomid", roomId);
                jsonString = root.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return jsonString;
        }
    }

    /**
     * 异步采集和上报拉流数据
     *
     * @param statRecord 统计记录实例
     * @return 参数有效并已开始上报时为true
     */
    public static boolean reportAsync(final Context context, final PullStreamRecord statRecord) {
        if (null == context || null == statRecord) {
            return false;
        }

        // Returning true means only that the thread was started; the outcome of the report is not
        // passed back.
        new Thread(new Runnable() {

            @Override
            public void run() {
                reportPullStat(context, statRecord);
            }
        }).start();
        return true;
    }

    /**
     * 上报拉流统计信息
     * <p>成功失败，不重试</p>
     */
    public static void reportPullStat(final Context context, final PullStreamRecord statRecord) {
        if (null == context || null == statRecord) {
            return;
        }

        // d=PullStreamRecord数据json字符串
        String postUrl = ApiUrls.getPullStatUrl(context);
        // The record travels as one JSON string in parameter d, next to type, and both are merged
        // with whatever ApiUrls.addCommonParams adds.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "click_live_pull");
        // If toJsonString failed, d is sent as an empty string and the post still goes out.
        map.put("d", statRecord.toJsonString(context));
        HashMap<String, String> statParams = ApiUrls.addCommonParams(context, map);

        LogUtils.debug("PullStreamStat", "[post url]: ", postUrl);
        LogUtils.debug("PullStreamStat", "[post params]: ", statParams);

        HttpClient httpClient = HttpClient.getInstance(context);
        // One attempt only; the response is merely logged.
        String result = httpClient.post(ParamsEncoder.encode(statParams), postUrl);

        LogUtils.debug("PullStreamStat", "[result]" + result);
    }
    
    /**
     * 解析跳转后的地址
     */
    public static String resolveRedirectUrl(String url) {
        // Starts as the input, so any failure returns the original URL unchanged.
        String redirUrl = url;
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(redirUrl).openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(HttpClient.TIMEOUT_MS);
            conn.setReadTimeout(HttpClient.TIMEOUT_MS);
            LogUtils.debug("PullStreamStat", "[getRedirectUrl] begin:" + conn.getURL().toString());
            // getResponseCode is what actually sends the request and follows redirects; after it,
            // getURL reports the address the connection ended at.
            LogUtils.debug("PullStreamStat", "[getRedirectUrl] return:" + conn.getResponseCode());
            redirUrl = conn.getURL().toString();
            LogUtils.debug("PullStreamStat", "[getRedirectUrl] end:" + redirUrl);
            
            conn.disconnect();
        }catch(Throwable t) {
            t.printStackTrace();
        }
        
        return redirUrl;
    }
    
    /**
     * 对域名进行解析
     */
    public static String resolveHostIp(String url) {
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        
        try {
            String host = Uri.parse(url).getHost();
            LogUtils.debug("PullStreamStat", "[getIP] host:" + host);
            // Blocking DNS lookup of the URL's host.
            InetAddress address = InetAddress.getByName(host);
            String addressText = address.toString();
            LogUtils.debug("PullStreamStat", "[getIP] address:" + addressText);
            String ip = addressText.substring(addressText.indexOf("/") + 1);
            
            LogUtils.debug("PullStreamStat", "[getIP] ip:" + ip);
            return ip;
        }catch (Throwable t) {
            t.printStackTrace();
        }
        
        // Returned when parsing or the lookup throws.
        return "";
    }
}
