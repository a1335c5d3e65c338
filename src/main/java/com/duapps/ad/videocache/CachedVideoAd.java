/*
 * Holds one video ad's display fields, download state and local video path, built either from a
 * loaded NativeAd or from a Parcel. The NativeAd constructor splits the video controller's text
 * into a log id and a resource key, and getKey joins the log id with the ad id to index the ad
 * elsewhere. writeToParcel and the Parcel constructor must use the same field order, and both
 * store state shifted down by one so it indexes DownloadState's array. bindView swaps the
 * NativeAd's callback field for a CallbackWrapper that also reports clicks to the caller. That
 * field is found once by reflection and kept in a static field shared by all instances.
 */
package com.duapps.ad.videocache;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;

import java.lang.reflect.Field;

/**
 * 视频广告缓存类
 */

public class CachedVideoAd implements Parcelable {
    //NativeAd中回调字段的反射缓存
    public static Field callbackField;
    //广告ID
    public long adId;
    //标题
    public String adTitle;
    //副标题
    public String subtitle;
    //社会状况描述
    public String socialContext;
    //内容
    public String body;
    //iconUrl
    public String iconUrl;

    //广告来源
    public String source;
    //打分
    public float starRating;
    //coverImg图片的url
    public String coverImageUrl;
    //coverImg图片的宽度
    public int coverWidth;
    //coverImg图片的高度，下载出错时也用作重试计数
    public int coverHeight;
    //按钮描述
    public String callToAction;
    //视频ad
    public NativeAd nativeAd;
    //状态
    public int state = CachedVideoAd.DownloadState.IDLE;
    //当前slot
    public int slot;
    //资源的key
    public String videoResKey;
    //日志ID
    public String logId;
    //keyMillis
    public int keyMillis;
    //videpath
    public String videoPath;
    //点击回调包装
    public CallbackWrapper clickListener;
    //是否播放完成
    public boolean videoCompleted = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them. adTitle, slot, nativeAd and
     * clickListener are not in the parcel, so a restored ad has null, 0, null and null there.
     */
    protected CachedVideoAd(Parcel in) {
        adId = in.readLong();
        subtitle = in.readString();
        socialContext = in.readString();
        body = in.readString();
        iconUrl = in.readString();
        source = in.readString();
        starRating = in.readFloat();
        coverImageUrl = in.readString();
        coverWidth = in.readInt();
        coverHeight = in.readInt();
        callToAction = in.readString();
        videoResKey = in.readString();
        logId = in.readString();
        keyMillis = in.readInt();
        int stateIndex = in.readInt();
        // Undoes the writer's shift: a stored 0 maps to STATES[0], which is IDLE (1), and a stored
        // 2 maps to DOWNLOADED (3). A stored -1 restores state 0, and any other index outside 0..5
        // throws.
        state = stateIndex == -1 ? 0 : DownloadState.getStates()[stateIndex];
        videoPath = in.readString();
        videoCompleted = in.readByte() != 0;
    }

    public CachedVideoAd(NativeAd data, int slot) {
        // The controller's text must contain at least one "$$%" separator: the part before it
        // becomes logId and the next part videoResKey, otherwise indexing parts[1] throws. getId
        // must also parse as a long.
        String[] parts = data.getVideoController().toString().split("\\$\\$%");
        adId = Long.parseLong(data.getId());
        this.slot = slot;
        logId = parts[0];
        adTitle = data.getAdTitle();
        videoResKey = parts[1];
        socialContext = data.getAdSocialContext();
        body = data.getAdBody();
        iconUrl = data.getAdIconUrl();
        source = data.getAdSource();
        starRating = data.getAdStarRating();
        coverImageUrl = data.getAdCoverImageUrl();
        callToAction = data.getAdCallToAction();
        keyMillis = data.getVideoController().getKeyMillis();
        nativeAd = data;
    }


    /**
     * Concatenates without a separator, so logId "abc" with adId 42 gives "abc42".
     * VideoCacheManager uses this as the key for its ad map and the shared object cache.
     */
    public final String getKey() {
        return logId + adId;
    }

    /**
     * Parcelable requires this to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Creator<CachedVideoAd> CREATOR = new Creator<CachedVideoAd>() {
        @Override
        public final  CachedVideoAd createFromParcel(Parcel in) {
            return new CachedVideoAd(in);
        }

        @Override
        public final CachedVideoAd[] newArray(int size) {
            return new CachedVideoAd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(adId);
        dest.writeString(subtitle);
        dest.writeString(socialContext);
        dest.writeString(body);
        dest.writeString(iconUrl);
        dest.writeString(source);
        dest.writeFloat(starRating);
        dest.writeString(coverImageUrl);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeString(callToAction);
        dest.writeString(videoResKey);
        dest.writeString(logId);
        dest.writeInt(keyMillis);
        // Stores state minus one so the reader can index DownloadState's array; PLAYING (4) is
        // written as 3, and state 0 is written as -1.
        dest.writeInt(state == 0 ? -1 : state - 1);
        dest.writeString(videoPath);
        dest.writeByte((byte) (videoCompleted ? 1 : 0));
    }

    private static final String TAG = CachedVideoAd.class.getSimpleName();

     /**
      * Registers the view with the NativeAd, then wraps whatever DuAdDataCallBack the ad currently
      * holds and keeps the wrapper in clickListener. It does nothing when nativeAd is null, as for
      * a parcel-restored ad. Reflection errors are caught and ignored, so the ad keeps its
      * original callback.
      */
     public final void bindView(View view, ClickCallback callback) {
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
            Field[] declaredFields = nativeAd.getClass().getDeclaredFields();
            try {
                // The field is searched only while the static cache is empty. The first declared
                // field whose type is exactly DuAdDataCallBack is taken; fields of a subclass type
                // do not match.
                if (callbackField == null) {
                    int length = declaredFields.length;
                    int i = 0;
                    while (i < length) {
                        if (DuAdDataCallBack.class.equals(declaredFields[i].getType())) {
                            callbackField = declaredFields[i];
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                if (callbackField != null) {
                    // Lets get and set reach the field even when it is not public.
                    callbackField.setAccessible(true);
                    DuAdDataCallBack dataCallBack = (DuAdDataCallBack) callbackField.get(nativeAd);
                    clickListener = new CallbackWrapper(dataCallBack, callback);
                    callbackField.set(nativeAd, clickListener);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * 点击回调
     */
     public static final class CallbackWrapper extends DuAdDataCallBack {
        /**
         * Load and error calls go to delegate only; clicks go to delegate first and then to
         * clickCallback. Either may be null and is then skipped.
         */
        public DuAdDataCallBack delegate;
        public ClickCallback clickCallback;

        public CallbackWrapper(DuAdDataCallBack delegate, ClickCallback clickCallback) {
            this.delegate = delegate;
            this.clickCallback = clickCallback;
        }

        @Override
        public final void onAdLoaded(NativeAd duNativeAd) {
            if (delegate != null) {
                delegate.onAdLoaded(duNativeAd);
            }
        }

        @Override
        public final void onAdError(AdError adError) {
            if (delegate != null) {
                delegate.onAdError(adError);
            }
        }

        @Override
        public final void onAdClick() {
            if (delegate != null) {
                delegate.onAdClick();
            }
            if (clickCallback != null) {
                clickCallback.onClick();
            }
        }
    }

    /**
     * 点击的时回掉
     */
     public interface ClickCallback {
        /**
         * Runs after the wrapped callback's own onAdClick has returned.
         */
        void onClick();
    }

    /**
     * 下载状态
     */
     public static final class DownloadState {
        private DownloadState() {
        }

        /**
         * States run from 1 to 6 in the same order as STATES, so a state's array index is its
         * value minus one; the parcel code relies on this.
         */
        public static final int IDLE = 1;//正常
        public static final int DOWNLOADING = 2;//下载中
        public static final int DOWNLOADED = 3;//下载成功
        public static final int PLAYING = 4;//播发中
        public static final int COMPLETED = 5;//完成
        public static final int FAILED = 6;//失败

        private static final int[] STATES = new int[]{
                IDLE, DOWNLOADING, DOWNLOADED, PLAYING, COMPLETED, FAILED
        };


        public static int[] getStates() {
            // Returns a copy so callers cannot change the shared array.
            return STATES.clone();
        }
    }


}
