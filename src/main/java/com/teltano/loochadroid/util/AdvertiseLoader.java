/*
 * Downloads the icon and background images of a list of ads through three BitmapDownloadLoader
 * workers that share one queue of pending URLs. It tells the listener the ads are ready once the
 * queue is empty and all three workers report active. updateAds replaces the ad list, queues any
 * new URLs and hands one to each active worker. Each finished download calls onImageDownloaded,
 * which records the URL and then either gives the same worker the next URL or fires the callback.
 * loadedUrls is cleared after every callback, so a later update may queue the same images again.
 */
package com.teltano.loochadroid.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.ui.controls.download.BitmapDownloadLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdvertiseLoader {
    private List<Advertise> ads;
    private AdvertiseListener listener;
    /**
     * URLs whose download finished since the last onAdsReady call; enqueueUrls skips them so a
     * repeated update does not fetch them again.
     */
    private List<String> loadedUrls;
    /**
     * Work queue that all three loaders poll from; updateAds also locks on it while handing out
     * URLs.
     */
    ConcurrentLinkedQueue<String> pendingUrls;
    private BitmapDownloadLoader primaryLoader;
    private BitmapDownloadLoader secondaryLoader;
    private BitmapDownloadLoader tertiaryLoader;

    public interface AdvertiseListener {
        void onAdsReady(List<Advertise> ads);
    }

    public AdvertiseLoader(AdvertiseListener listener) {
        this.listener = listener;
        loadedUrls = new ArrayList<String>();
        pendingUrls = new ConcurrentLinkedQueue<String>();
        ads = new ArrayList<Advertise>();
        initLoaders();
    }

    /**
     * Each listener passes its own loader back, so the loader that just finished is the one that
     * takes the next URL.
     */
    private void initLoaders() {
        primaryLoader = new BitmapDownloadLoader();
        primaryLoader.setListener(new BitmapDownloadLoader.OnBitmapLoadListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                onImageDownloaded(url,primaryLoader);
            }
        });
        secondaryLoader = new BitmapDownloadLoader();
        secondaryLoader.setListener(new BitmapDownloadLoader.OnBitmapLoadListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                onImageDownloaded(url,secondaryLoader);
            }
        });

        tertiaryLoader = new BitmapDownloadLoader();
        tertiaryLoader.setListener(new BitmapDownloadLoader.OnBitmapLoadListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                onImageDownloaded(url,tertiaryLoader);
            }
        });
    }

    /**
     * Example: two ads with distinct icons and backgrounds queue four URLs; each active loader
     * polls one, and the fourth goes to whichever loader finishes first. If nothing new was queued
     * and all three loaders are active, the listener fires at once.
     */
    public void updateAds(List<Advertise> newAds) {
        ads.clear();
        ads.addAll(newAds);
        enqueueUrls();
        synchronized (pendingUrls) {
            if(!pendingUrls.isEmpty()) {
                if(primaryLoader.isActive()) {
                    downloadNext(primaryLoader);
                }
                if(secondaryLoader.isActive()) {
                    downloadNext(secondaryLoader);
                }
                if(tertiaryLoader.isActive()) {
                    downloadNext(tertiaryLoader);
                }
            } else {
                if(primaryLoader.isActive()
                        && secondaryLoader.isActive()
                        && tertiaryLoader.isActive()) {
                    listener.onAdsReady(ads);
                    loadedUrls.clear();
                }
            }
        }
    }

    /**
     * A URL is queued only if it is non-empty and is not already loaded, queued or set as the URL
     * of any loader; ads whose data is not an AdvertCache add nothing.
     */
    private void enqueueUrls() {
        for(Advertise advertise : ads) {
            AdvertCache advertCache = null;
            if(advertise.data != null && (advertise.data instanceof AdvertCache)) {
                advertCache = (AdvertCache)advertise.data;
            }
            if(advertCache != null) {
                if(!TextUtils.isEmpty(advertCache.icon) && !loadedUrls.contains(advertCache.icon)
                        && !pendingUrls.contains(advertCache.icon)
                        && !advertCache.icon.equals(primaryLoader.getUrl())
                        && !advertCache.icon.equals(secondaryLoader.getUrl())
                        && !advertCache.icon.equals(tertiaryLoader.getUrl())) {
                    pendingUrls.add(advertCache.icon);
                }
                if(!TextUtils.isEmpty(advertCache.background) && !loadedUrls.contains(advertCache.background)
                        && !pendingUrls.contains(advertCache.background)
                        && !advertCache.background.equals(primaryLoader.getUrl())
                        && !advertCache.background.equals(secondaryLoader.getUrl())
                        && !advertCache.background.equals(tertiaryLoader.getUrl())) {
                    pendingUrls.add(advertCache.background);
                }
            }
        }
    }


    public synchronized void onImageDownloaded(String url, BitmapDownloadLoader loader) {
        if(!loadedUrls.contains(url)) {
            loadedUrls.add(url);
        }
        // The finishing loader is marked active before the check below, so the last download to
        // finish can meet the all-active condition.
        loader.setActive(true);
        // Otherwise the same loader polls the next URL; if the queue is already empty,
        // downloadNext starts nothing.
        if(pendingUrls.isEmpty() && primaryLoader.isActive()
                && secondaryLoader.isActive() && tertiaryLoader.isActive()) {
            listener.onAdsReady(ads);
            loadedUrls.clear();
        } else {
            downloadNext(loader);
        }
    }

    public void downloadNext(BitmapDownloadLoader loader) {
        // poll returns null on an empty queue, which TextUtils.isEmpty rejects, so no load starts.
        String nextUrl = pendingUrls.poll();
        if(!TextUtils.isEmpty(nextUrl)) {
            loader.startLoad(nextUrl);
        }
    }

}
