/*
 * Searches YouTube by keyword in the background and opens the top video, falling back to the web
 * search page. openFirstSearchResult submits the search to an executor and posts a cancel after
 * 2500 ms on the main looper. The worker asks the Data API for the first video id and posts the
 * launch back to the main thread. One client is built lazily and shared across instances, and it
 * sends the package name and signing-certificate SHA-1 with every request. The API key and an
 * optional root URL come from manifest meta-data.
 */
package com.syrovio.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper class to interact with YouTube API.
 */
public class YoutubeHelper {

    private static final String TAG = "YoutubeHelper";

    /**
     * Names the meta-data entry whose value is passed to setKey on each search.
     */
    private static final String YOUTUBE_API_KEY = "YOUTUBE_API_KEY";
    /**
     * Name of the optional meta-data entry that points the client at another API root URL.
     */
    private static final String YOUTUBE_API_ROOT_URL = "YOUTUBE_API_ROOT_URL";

    private final Context context;
    private final ExecutorService executorService;
    private final Handler handler;

    public YoutubeHelper(Context context) {
        this.context = context;
        // The cast holds because this pool is a ThreadPoolExecutor, and submit needs
        // ExecutorService.
        this.executorService = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public YoutubeHelper(Context context, ExecutorService executorService) {
        this.context = context;
        this.executorService = executorService;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void openFirstSearchResult(String keyword) {
        Future<?> searchTask = executorService.submit(() -> performYoutubeSearchByKeyword(keyword));

        // Cancel the background search if it takes too long
        handler.postDelayed(() -> {
            if (!searchTask.isDone() && !searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
        }, 2500);
    }

    /**
     * Runs on the worker thread. Activity starts are posted to the main handler: playback when an
     * id was found, the search page otherwise.
     */
    private void performYoutubeSearchByKeyword(String keyword) {
        final String id = findVideoIdByKeyword(keyword);
        handler.post(() -> {
            if (id != null) {
                launchVideoPlaybackById(id);
            } else {
                openSearchList(keyword);
            }
        });
    }

    /**
     * Asks for the id and snippet parts of up to 5 videos by relevance and returns the first one's
     * video id. An empty list, or any exception from client creation to reading the response,
     * gives null, which sends the caller to the search page.
     */
    private String findVideoIdByKeyword(String keyword) {
        try {
            final SearchListResponse queryResponse = getYouTube(context.getApplicationContext()).search()
                    .list(Arrays.asList("id", "snippet"))
                    .setKey(getMetaData(context, YOUTUBE_API_KEY))
                    .setMaxResults(5L)
                    .setQ(keyword)
                    .setType(Arrays.asList("video"))
                    .setOrder("relevance")
                    .execute();
            List<SearchResult> searchResults = queryResponse.getItems();
            if (searchResults.isEmpty()) {
                return null;
            }
            return searchResults.get(0).getId().getVideoId();
        } catch (Exception ex) {
            Log.w(TAG, "Failed to find a video id by keyword" + keyword, ex);
            return null;
        }
    }

    private static String getSha1FromPackage(Context context, String packageName) throws Exception {
        return getSha1FromPackageV28(context, packageName);
    }

    /**
     * GET_SIGNING_CERTIFICATES and signingInfo exist only from API level 28.
     */
    private static String getSha1FromPackageV28(Context context, String packageName) throws Exception {
        final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
        );
        return getSha1FromSignatures(packageInfo.signingInfo.getApkContentsSigners());
    }

    /**
     * Only the first signer is hashed; its 20-byte SHA-1 digest becomes uppercase hex without
     * separators. An empty array throws, which also makes client creation fail.
     */
    private static String getSha1FromSignatures(Signature[] signatures) throws Exception {
        if (signatures.length == 0) {
            throw new IllegalArgumentException("Signatures are empty");
        }
        if (signatures.length > 1) {
            Log.w(TAG, "Multiple signatures were found, proceeding with the first one");
        }
        // SHA1 signature has 40 chars
        final MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(signatures[0].toByteArray());
        return BaseEncoding.base16().encode(digest.digest());
    }

    private static YouTube createYouTubeInstance(Context context) throws Exception {
        final String packageName = context.getPackageName();
        final String cert = getSha1FromPackage(context, packageName);

        final NetHttpTransport transport = new NetHttpTransport();
        final GsonFactory jsonFactory = new GsonFactory();
        // cert is computed once and captured, so every request reuses the same two header values.
        final HttpRequestInitializer httpRequestInitializer = r -> {
            final HttpHeaders headers = r.getHeaders();
            headers.set("X-Android-Package", packageName);
            headers.set("X-Android-Cert", cert);
        };
        final YouTube.Builder builder = new YouTube.Builder(transport, jsonFactory, httpRequestInitializer)
                .setApplicationName(context.getApplicationInfo().name);
        // Without this entry, the builder keeps its default root URL.
        final String rootUrl = getMetaData(context, YOUTUBE_API_ROOT_URL);
        if (rootUrl != null)
            builder.setRootUrl(rootUrl);
        return builder.build();
    }

    private final static AtomicReference<YouTube> sYoutube = new AtomicReference<>();

    /**
     * The lock-free read serves the common case, and the second read under the class lock lets
     * only one thread build the client. If creation throws, nothing is stored and the next call
     * tries again.
     */
    private static YouTube getYouTube(Context context) throws Exception {
        YouTube ytb = sYoutube.get();
        if (ytb != null) return ytb;

        synchronized (YoutubeHelper.class) {
            ytb = sYoutube.get();
            if (ytb == null) {
                ytb = createYouTubeInstance(context);
                sYoutube.set(ytb);
            }

            return ytb;
        }
    }

    private void launchVideoPlaybackById(final String id) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        // When no installed app handles the app scheme, resolveActivity returns null and the web
        // URL is used instead, e.g. id abc123 gives watch?v=abc123.
        if (videoIntent.resolveActivity(context.getPackageManager()) == null) {
            videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        }
        // NEW_TASK is required to start an activity from a context that is not an activity.
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(videoIntent);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to launch Youtube playback for id " + id);
        }
    }

    public void openSearchList(final String keyword) {
        // appendQueryParameter encodes the keyword, so "red car" becomes q=red%20car.
        final Uri uri = Uri.parse("http://www.youtube.com/search").buildUpon()
                .appendQueryParameter("q", keyword)
                .build();
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to launch Youtube search for " + keyword);
        }
    }

    /**
     * Returns null when the package has no meta-data or no entry under the given name.
     */
    private static String getMetaData(Context context, String name) {
        try {
            final Context appContext = context.getApplicationContext();
            final ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, "Failed to get the package metadata", ex);
        }
        return null;
    }

}
