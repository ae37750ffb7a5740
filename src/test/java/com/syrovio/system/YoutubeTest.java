/*
 * Checks which YouTube page launchYoutubeSongView opens for a search term. Before each test the
 * package gets a signing certificate, plus meta-data naming the API root URL from
 * YoutubeApiStandIn and a key. Each test then waits for the started VIEW intent and compares its
 * URL. A matching video opens its watch page, while no match, a missing key or the showSearchList
 * flag opens the search list with the terms percent-encoded.
 */
package com.syrovio.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadow.api.Shadow;

/**
 * YouTube, with the package given a signing certificate and its meta-data pointing the
 * client at the stand-in API server in every test (YoutubeHelper builds one client a process).
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    private AstCatalogActivity activity;
    private Bundle metaData;

    @Before
    public void signAndPointAtTheStandIn() throws Exception {
        activity = Robolectric.buildActivity(AstCatalogActivity.class).setup().get();
        // The package info is changed in place, so the activity's package manager reports this
        // signature and meta-data.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature("0a0b0c")});
        // The bundle is kept so a test can remove the key later.
        metaData = info.applicationInfo.metaData;
        metaData.putString("YOUTUBE_API_ROOT_URL", YoutubeApiStandIn.rootUrl());
        metaData.putString("YOUTUBE_API_KEY", "test-key");
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms between tries, because the
     * VIEW intent is started only after the lookup completes.
     */
    private String opened() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null)
                Thread.sleep(25);
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void theFirstMatchingVideoIsOpened() throws Exception {
        activity.launchYoutubeSongView("autumn leaves", false);
        // The watch URL carries the id of the first matching result.
        assertEquals("http://www.youtube.com/watch?v=autumnslow1", opened());
    }

    @Test
    public void noMatchOrNoKeyFallsBackToTheSearchList() throws Exception {
        activity.launchYoutubeSongView("giant steps", false);
        assertEquals("http://www.youtube.com/search?q=giant%20steps", opened());

        // Removing the key from the shared meta-data leaves the next call without one, so it falls
        // back to the search list.
        metaData.remove("YOUTUBE_API_KEY");
        activity.launchYoutubeSongView("take five", false);
        assertEquals("http://www.youtube.com/search?q=take%20five", opened());
    }

    @Test
    public void showSearchListOpensTheSearchListWithTheTermsEncoded() throws Exception {
        activity.launchYoutubeSongView("blue bossa & more", true);
        // Spaces become %20 and the ampersand becomes %26, so the whole term stays one query
        // parameter.
        assertEquals("http://www.youtube.com/search?q=blue%20bossa%20%26%20more", opened());
    }
}
