package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.outerads.ad.base.ImageLoaderHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * An ad card: the ad's icon, title, text and call to action. It is the full-screen card, and the
 * base of the interstitial card.
 */
public class BaseCardView extends LinearLayout {
    private final NativeAd mNativeAd;

    public BaseCardView(Context context, NativeAd nativeAd) {
        super(context);
        mNativeAd = nativeAd;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The padding here and the 192 icon size are raw pixels, not dp, so they look smaller on
        // denser screens.
        setPadding(48, 48, 48, 48);
        setBackgroundColor(0xFF1565C0);

        final ImageView icon = new ImageView(context);
        addView(icon, new LayoutParams(192, 192));
        // The icon is set only when the load completes; a failed or cancelled load leaves it
        // blank.
        ImageLoaderHelper.getInstance(context).loadImage(nativeAd.getAdIconUrl(), null,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        icon.setImageBitmap(loadedImage);
                    }
                });
        addView(text(context, nativeAd.getAdTitle(), 24));
        addView(text(context, nativeAd.getAdBody(), 16));

        Button action = new Button(context);
        action.setText(nativeAd.getAdCallToAction());
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the card's own click listener, so a tap on the button and a tap on
                // the card reach the same DXClickListener.
                performClick();
            }
        });
        addView(action);
    }

    private static TextView text(Context context, String text, float size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Tells the ad that it was seen: the card is registered with it. */
    public void reportShow() {
        mNativeAd.registerViewForInteraction(this);
    }

    public String getSourceType() {
        return mNativeAd.getSourceType();
    }

    /** A click on the card, or on its call to action, goes to the listener from now on. */
    public void setDXClickListener(final DXClickListener listener) {
        // Replaces any listener set before, including one set through setOnClickListener; the
        // given listener must not be null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClicked();
            }
        });
    }
}
