/*
 * Stand-in for the ad networks' SDKs (AdMob, Amazon, Facebook, MoPub, PubMatic, Verizon and the
 * back-fill network), which can't be had here. One plain class answers for all of them: a load
 * request is answered later on the main thread with a placeholder ad view that says "Ad" and the
 * network's name, or with a failure by one simple rule: every fourth request to the same network
 * has no fill.
 */
package com.selterex.stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdNetwork {

    /** Answer to one load request. */
    public interface Listener {
        void onAdLoaded(View adView);

        void onAdFailed(String reason);
    }

    /** Every request with this count (per network) has no fill. */
    public static final int NO_FILL_EVERY = 4;

    private static final Map<String, Integer> requestCounts = new HashMap<>();

    private AdNetwork() {
    }

    /**
     * Requests one ad from the network. The keywords target the ad; the placeholder shows the
     * first one.
     */
    public static void load(Context context, String network, List<String> keywords, Listener listener) {
        int count;
        synchronized (requestCounts) {
            count = requestCounts.merge(network, 1, Integer::sum);
        }
        boolean noFill = count % NO_FILL_EVERY == 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onAdFailed(network + ": no fill");
            } else {
                listener.onAdLoaded(placeholder(context, network, keywords));
            }
        });
    }

    private static View placeholder(Context context, String network, List<String> keywords) {
        TextView view = new TextView(context);
        String text = "Ad · " + network;
        if (!keywords.isEmpty()) text += "\n" + keywords.get(0);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }
}
