/*
 * Keeps a per-slot cache of up to ten video ads. It requests ads from VideoSdk, wraps each as a
 * CachedVideoAd, reuses videos already on disk and downloads the rest one at a time through
 * ResourceDownloader. Requests and ready-ad preparation run as messages on a private
 * HandlerThread, while download callbacks, ad-list callbacks and EventDispatcher events update the
 * same counters, flags and maps. Playback events for this slot mark ads as playing, completed or
 * dismissed, and a new request is made when the cache runs low. When network or config is missing,
 * it registers for event 8 or 9 and resumes when that event arrives. Failures are retried a
 * bounded number of times before listeners get an error.
 */
package com.duapps.ad.videocache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.video.AdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 视频广告缓存管理类
 */
public class VideoCacheManager extends BaseAdManager<AdSlotData> implements Handler.Callback, EventDispatcher.EventListener {

    /**
     * Message ids for the handler thread. Each handler first removes pending copies of its own id,
     * so a burst of triggers runs only once.
     */
    private static final int MSG_ID_TRIGGER_REQUEST = 10;

    private static final int MSG_ID_PREPARE_READY_ADS = 152;

    //广告请求回调
    private AdListArrivalListener adListener;

    //下载出错大的重试次数
    private int downloadErrorRetryCount;

    //后台线程的消息处理
    private final Handler handler;

    private static final String TAG =VideoCacheManager.class.getSimpleName();

    /**
     * Set when downloads are waiting for event 9; onEvent clears it and resumes the queue once.
     */
    private boolean waitingConfig;

    /**
     * True from loadAd until either ad-list callback runs. A trigger message that arrives in the
     * meantime is dropped, not postponed.
     */
    private boolean loading;

    /**
     * Set when a request found no network; the next CN_AVAILABLE event re-triggers the request.
     */
    private boolean waitingCnNetwork;

    /**
     * Set when downloads are waiting for a usable network; the next CW_AVAILABLE event resumes the
     * queue.
     */
    private boolean waitingNetwork;

    //没有广告时的重试次数
    private int noAdsRetryCount = 0;

    //单个视频下载队列
    private final List<CachedVideoAd> downloadQueue = Collections.synchronizedList(new LinkedList<CachedVideoAd>());

    //按key索引的广告
    private final Map<String, CachedVideoAd> adsByKey = new ConcurrentHashMap<>();

    //当前下载的广告
    private CachedVideoAd currentAd;

    //缓存列表
    private final List<CachedVideoAd> cacheList = Collections.synchronizedList(new LinkedList<CachedVideoAd>());

    //开始播放事件的次数
    private int startEventCount = 0;

    //下载失败的广告个数
    private int downloadFailCount = 0;


    /**
     * A null config keeps the current one. Only the first call made while no load is running
     * triggers a request and registers the three slot-specific events. Their ids are base values
     * plus slotId, and onEvent subtracts slotId again to recover the base.
     */
    @Override
    public final void init(Context context, AdConfig config) {
        if (config != null) {
            this.config = config;
        }
        if (!initialized && !loading) {
            triggerRequestAd(0, "init");
            EventDispatcher.instance.register(65281 + slotId, this);
            EventDispatcher.instance.register(1048563 + slotId, this);
            EventDispatcher.instance.register(slotId + 241, this);
            initialized = true;
        }
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final boolean onEvent(int event, String key, Object data) {
        // Events 8 and 9 are shared by all slots and act only while the matching waiting flag is
        // set. Every other id is decoded by subtracting slotId. The method always returns false.
        switch (event) {
            case 8:
                if ("CW_AVAILABLE".equals(key)) {
                    if (waitingNetwork) {
                        waitingNetwork = false;
                        downloadNext();
                    }
                } else if ("CN_AVAILABLE".equals(key)) {
                    if (waitingCnNetwork) {
                        waitingCnNetwork = false;
                        triggerRequestAd(0, "network coming");
                    }
                }
                break;
            case 9:
                if (waitingConfig) {
                    waitingConfig = false;
                    downloadNext();
                }
                break;
            default:
                switch (event - slotId) {
                    case 241:
                        // Only a "download" cache-empty notice whose Integer data names this slot
                        // triggers a request, delayed by 1 s.
                        if ("download".equals(key) && ((Integer) data).intValue() == slotId) {
                            triggerRequestAd(1000, slotId + "->cache empty , trigger next");
                        }
                        break;
                    case 65281:
                        // Playback lifecycle of one ad; ads of other slots are ignored. RAC
                        // notifies listeners with code 1, RVS marks the start of play, RVE marks
                        // completion, RVC records that the video finished, and RAD dismisses the
                        // ad.
                        CachedVideoAd ad = (CachedVideoAd) data;
                        if (ad.slot == slotId) {
                            if ("RAC".equals(key)) {
                                notifyListener(1, null);
                            }
                            if ("RVS".equals(key)) {
                                // With fewer than three ready ads, the next queued video is
                                // downloaded so the cache refills while one plays.
                                int readyCount = ReadyAdCounter.getInstance().getReadyCount(slotId, "download");
                                if (readyCount < 3) {
                                    downloadNext();
                                }
                                CachedVideoAd value = adsByKey.get(ad.getKey());
                                if (value != null) {
                                    value.state = CachedVideoAd.DownloadState.PLAYING;
                                }
                                startEventCount++;
                                // Counts ads that have neither started nor failed. For example, 10
                                // cached, 7 started and 3 failed gives 0, which requests a new
                                // batch. A request is also made when nothing is ready and no
                                // download is running.
                                int remain = cacheList.size() - startEventCount - downloadFailCount;
                                if ((readyCount <= 0 && currentAd == null) || remain <= 0) {
                                    triggerRequestAd(0, slotId + "->triggerRequestAd by start event, remain count->" + remain + ",readyCount->" + readyCount + ",downloading:" + (currentAd != null));
                                }
                            }
                            if ("RVE".equals(key)) {
                                CachedVideoAd value = adsByKey.get(ad.getKey());
                                if (value != null) {
                                    value.state = CachedVideoAd.DownloadState.COMPLETED;
                                }
                            }
                            if ("RVC".equals(key)) {
                                CachedVideoAd value = adsByKey.get(ad.getKey());
                                if (value != null) {
                                    value.videoCompleted = true;
                                }
                            }
                            if ("RAD".equals(key)) {
                                String adKey = ad.getKey();
                                final CachedVideoAd value = adsByKey.get(adKey);
                                boolean finished = false;
                                boolean playCompleted = false;
                                if (value != null) {
                                    // The ad leaves both maps here. If it was already gone, the
                                    // result reports both flags as false.
                                    adsByKey.remove(adKey);
                                    AdObjectCache.getInstance().cacheMap.remove(adKey);
                                    // finished is true only if an RVE arrived before the
                                    // dismissal; playCompleted comes from RVC.
                                    finished = value.state == CachedVideoAd.DownloadState.COMPLETED;
                                    playCompleted = value.videoCompleted;
                                }
                                notifyListener(2, new AdResult(finished, playCompleted));

                            }
                        }
                        break;
                    case 1048563:
                        // Statistics events carry EventData whose target is the ad. Each key maps
                        // to a report type: RVS to 1, RVE to 2, RVCC to 3, RVR to 4, and quarter
                        // progress to 100 through 102.
                        if (data != null) {
                            EventDispatcher.EventData eventData = (EventDispatcher.EventData) data;
                            if (eventData.target != null) {
                                CachedVideoAd target = (CachedVideoAd) eventData.target;
                                if (target.slot == slotId) {
                                    if ("RAC".equals(key)) {
                                    }
                                    if ("RVS".equals(key)) {
                                        reportVideoEvent(1, target, eventData.mute, eventData.overtime);
                                    }
                                    if ("PKP".equals(key)) {
                                        VideoSdk.warmUp();
                                        // Progress is rounded to quarters: 0.25 gives 1 and type
                                        // 100, and 0.5 gives 2 and type 101. Any other value, such
                                        // as 0.75 (3) or 0, gives 102.
                                        int progress = Math.round(eventData.progress / 0.25f);
                                        int type = 102;
                                        if (progress == 1) {
                                            type = 100;
                                        } else if (progress == 2) {
                                            type = 101;
                                        }
                                        reportVideoEvent(type, target, eventData.mute, eventData.overtime);
                                    }
                                    if ("RVE".equals(key)) {
                                        reportVideoEvent(2, target, eventData.mute, eventData.overtime);
                                    }
                                    if ("RVCC".equals(key)) {
                                        reportVideoEvent(3, target, eventData.mute, eventData.overtime);
                                    }
                                    if ("RVR".equals(key)) {
                                        reportVideoEvent(4, target, eventData.mute, eventData.overtime);
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * 上报视频播放状态
     *
     * @param type     状态类型
     * @param target   目标对象
     * @param mute     是否静音
     * @param timeCost 上报的ot标记
     */
    private void reportVideoEvent(int type, CachedVideoAd target, boolean mute, boolean timeCost) {
        // Sends one stats event under "download" for this slot with the ad's logId, its id as a
        // one-element array, and mute and ot as 0 or 1.
        StatsReporter.sendEvent(context, "download", slotId, type, -1L, new StatsReporter.StatsParam("logid", target.logId)
                , new StatsReporter.StatsParam("ids", new long[]{target.adId}),
                new StatsReporter.StatsParam("mute", mute ? 1 : 0),
                new StatsReporter.StatsParam("ot", timeCost ? 1 : 0));
    }

    public VideoCacheManager(Context context, int slot) {
        super(context, slot, "download");
        // Each manager starts its own looper thread, named by slot, so requests and ready-ad
        // preparation run off the caller's thread.
        HandlerThread thread = new HandlerThread("dlVideo:" + slot);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ID_TRIGGER_REQUEST:
                handler.removeMessages(MSG_ID_TRIGGER_REQUEST);
                // While a load is in flight the trigger is dropped; the load's own callbacks
                // decide whether to retry.
                if (!loading) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadAd(context, (String) msg.obj);
                    } else {
                        // Without network the request is retried after 30 s and also on the next
                        // CN_AVAILABLE event. The waitingCnNetwork flag limits the event to one
                        // re-trigger per wait.
                        handler.sendEmptyMessageDelayed(MSG_ID_TRIGGER_REQUEST, 30000);
                        waitingCnNetwork = true;
                        EventDispatcher.instance.register(8, this);
                    }
                }
                break;
            case MSG_ID_PREPARE_READY_ADS:
                handler.removeMessages(MSG_ID_PREPARE_READY_ADS);
                prepareReadyAds();
                break;

        }
        return false;
    }


    /**
     * 已有本地视频的广告直接就绪，其余加入下载队列
     */
    private void prepareReadyAds() {
        // Runs on the handler thread after each new batch. Only IDLE ads are considered, so ads
        // that are downloading, ready or already played are left alone.
        if (cacheList != null && cacheList.size() > 0) {
            int readyAdSize = 0;
            // The list's own lock, which its clear and add take, is held while it is iterated.
            synchronized (cacheList) {
                for (CachedVideoAd adTemplate : cacheList) {
                    if (adTemplate.state == CachedVideoAd.DownloadState.IDLE) {
                        String localPath = ResourceDownloader.getInstance().getLocalPath(adTemplate.videoResKey);
                        if (!TextUtils.isEmpty(localPath)) {
                            adTemplate.videoPath = localPath;
                            adTemplate.state = CachedVideoAd.DownloadState.DOWNLOADED;
                            readyAdSize++;
                            notifyAdReady(adTemplate);
                        } else {
                            downloadQueue.add(adTemplate);
                        }
                    }
                }
            }
            VideoSdk.warmUp();
            // Downloads start here only when at most three ads were found on disk. For example, 4
            // local videos leave the queue waiting until a later event calls downloadNext.
            if (readyAdSize <= 3) {
                downloadNext();
            }
        }
    }

    /**
     * The reason string travels as the message object into loadAd.
     */
    private void triggerRequestAd(long milliseconds, String reason) {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_ID_TRIGGER_REQUEST, reason), milliseconds);
    }

    /**
     * 请求广告
     *
     * @param context 上下文
     * @param reason  请求原因
     */
    private void loadAd(Context context, String reason) {
        loading = true;
        // The listener is created on the first call and reused afterwards, so it always reports
        // for this manager's slot.
        VideoSdk.loadNativeAds(context, slotId, adListener == null ? adListener = new AdListArrivalListener() {
            @Override
            public final void onAdLoaded(List<NativeAd> ads) {
                loading = false;
                if (ads != null && ads.size() > 0) {
                    List<CachedVideoAd> entities = new ArrayList<>();
                    for (NativeAd videoAd : ads) {
                        // Only ads with a video controller are cached, because the CachedVideoAd
                        // constructor parses the controller for the log id and resource key.
                        if (videoAd.getVideoController() != null) {
                            CachedVideoAd entity = new CachedVideoAd(videoAd, slotId);
                            entities.add(entity);
                        }
                    }
                    int size = entities.size();
                    // At most the first ten qualifying ads are kept; for example, 14 gives 10.
                    int lastIndex = size > 10 ? 10 : size;
                    if (size <= 0) {
                        noAdsLoaded(null);
                    } else {
                        synchronized (adsByKey) {
                            // A new batch replaces the list and resets the start, failure and
                            // no-ad counters that drive re-requests. adsByKey keeps older entries
                            // until each one is dismissed.
                            cacheList.clear();
                            startEventCount = 0;
                            downloadFailCount = 0;
                            noAdsRetryCount = 0;
                            for (int i = 0; i < lastIndex; i++) {
                                CachedVideoAd entity = entities.get(i);
                                adsByKey.put(entity.getKey(), entity);
                                AdObjectCache.getInstance().cacheMap.put(entity.getKey(), entity);
                                cacheList.add(entity);
                            }
                            VideoSdk.warmUp();
                        }
                        // Preparation is posted to the handler thread rather than done in this
                        // callback. Removing pending copies first keeps one preparation per batch.
                        handler.removeMessages(MSG_ID_PREPARE_READY_ADS);
                        handler.sendEmptyMessage(MSG_ID_PREPARE_READY_ADS);
                    }
                } else {
                    noAdsLoaded(null);
                }
            }

            @Override
            public final void onAdError(AdError adError) {
                loading = false;
                Log.w("AD_LOAD_ERROR", slotId + "->"
                        + adError.getErrorCode() + " ---> ad load error:" + adError.getErrorMessage());
                noAdsLoaded(adError);
            }
        } : adListener);
    }

    /**
     * Listener code 3 signals an ad whose video is available on disk.
     */
    private void notifyAdReady(CachedVideoAd entity) {
        VideoSdk.warmUp();
        notifyListener(3, new AdReadyEvent(entity, slotId));
    }

    /**
     * 下载队列中的下一个广告
     */
    private boolean downloadNext() {
        // Returns true when a download started or a network wait was registered. It returns false
        // when the queue is empty, a download is already running, or it is waiting for config.
        boolean waiting = false;
        if (downloadQueue.size() <= 0) {
            // 队列中没有待下载的广告
        } else {
            if (!isNetworkReady()) {
                // Checks the config as it stands: an empty config waits for event 9, otherwise the
                // wait is for network event 8.
                if (config.isEmpty) {
                    EventDispatcher.instance.register(9, this);
                    waitingConfig = true;
                } else {
                    EventDispatcher.instance.register(8, this);
                    waitingNetwork = true;
                    waiting = true;
                }
            } else {
                // Only one download runs at a time; the download callbacks clear currentAd.
                if (currentAd != null) {
                    // 已经在下载中
                } else {
                    final CachedVideoAd entity = downloadQueue.remove(0);
                    startDownload(entity);
                    waiting = true;
                }
            }
        }
        return waiting;
    }

    private void startDownload(final CachedVideoAd entity) {
        if (entity == null) {
            return;
        }
        // Setting currentAd blocks downloadNext until this download's callback clears it.
        currentAd = entity;
        entity.state = CachedVideoAd.DownloadState.DOWNLOADING;
        final long start = SystemClock.elapsedRealtime();
        ResourceDownloader.getInstance().download(entity.videoResKey, new ResourceDownloader.DownloadCallback() {
            @Override
            public final void onSuccess(String path, int len, boolean fromCache) {
                // The queue is not advanced here. Later downloads start from downloadNext calls
                // made on a play-start, network or config event, on a new batch, or after another
                // ad's second failure.
                currentAd = null;
                downloadErrorRetryCount = 0;
                entity.videoPath = path;
                entity.state = CachedVideoAd.DownloadState.DOWNLOADED;
                notifyAdReady(entity);
                // Elapsed time in ms; for example, a start at 1000 and an end at 4500 give tsi
                // 3500. It is reported only for videos that were fetched, not served from cache.
                long cost = SystemClock.elapsedRealtime() - start;
                if (!fromCache) {
                    String rawData = null;
                    try {
                        rawData = new JSONStringer()
                                .object()
                                .key("key").value("vde")
                                .key("id").value(entity.adId)
                                .key("logid").value(entity.logId)
                                .key("tsi").value(cost)
                                .key("len").value(len)
                                .key("ts").value(System.currentTimeMillis())
                                .endObject().toString();
                        StatsReporter.sendRaw(VideoSdk.appContext, rawData);
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public final void onProgress(int progress) {
                // Logs only at multiples of 20, such as 0, 20 and 40.
                if (progress % 20 == 0) {
                    AdLog.log("cache res downloading progress: " + progress);
                }
            }

            @Override
            public final void onError(Object errMsg) {
                currentAd = null;
                VideoSdk.warmUp();
                //如果已经重试过
                if (entity.coverHeight > 0) {
                    downloadFailCount++;
                    entity.state = CachedVideoAd.DownloadState.FAILED;
                    // When the queue is empty and at most one ad is ready, a new batch is
                    // requested after 3 s. This happens for the first ten such cases, and the
                    // count resets on any successful download.
                    if (downloadQueue.size() <= 0) {
                        int readyAdCount = ReadyAdCounter.getInstance().getReadyCount(slotId, "download");
                        VideoSdk.warmUp();
                        if (readyAdCount <= 1) {
                            if (downloadErrorRetryCount < 10) {
                                triggerRequestAd(3000, "onError, downloadErrorRetryCount :" + downloadErrorRetryCount + ",readyAdCount :" + readyAdCount);
                            }
                            downloadErrorRetryCount++;
                        }
                    } else {
                        VideoSdk.warmUp();
                        downloadNext();
                    }
                } else {
                    entity.coverHeight++;
                    // Without a usable network the retry waits for event 8 or 9, as in
                    // downloadNext.
                    if (!isNetworkReady()) {
                        if (config.isEmpty) {
                            EventDispatcher.instance.register(9, VideoCacheManager.this);
                            waitingConfig = true;
                        } else {
                            EventDispatcher.instance.register(8, VideoCacheManager.this);
                            waitingNetwork = true;
                        }
                    } else {
                        startDownload(entity);
                    }
                }
                if (errMsg instanceof RuntimeException) {
                    RuntimeException runtimeException = (RuntimeException) errMsg;
                    AdLog.log("cache download error: " + runtimeException + "\n" + runtimeException.getMessage());
                }

            }
        });
    }

    /**
     * 判断当前网络是否满足下载条件
     *
     * @return 满足true 不满足false
     */
    private boolean isNetworkReady() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        // Reloads the slot's config on every call and replaces the stored one, which downloadNext
        // and onError then read.
        config = AdConfig.getConfig(slotId);
        // When the config limits downloads to Wi-Fi, only a Wi-Fi network qualifies.
        return !config.isOnlyWifi("download") || NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 广告加载失败的处理
     *
     * @param error 异常
     */
    private void noAdsLoaded(AdError error) {
        VideoSdk.warmUp();
        // Retries after 20 s while the counter is 0 to 5, six times in all. After that, each
        // failure reports code 4 to listeners with the SDK error, or with error 1001 when the list
        // was empty. The counter resets only when a batch loads.
        if (noAdsRetryCount <= 5) {
            triggerRequestAd(20000, "--> noAdsLoaded");
            noAdsRetryCount++;
        } else {
            if (error != null) {
                notifyListener(4, error);
            } else {
                notifyListener(4, new AdError(1001, slotId + "->No video ad available, please check your config."));
            }
        }
    }
}
