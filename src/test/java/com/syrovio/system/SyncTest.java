/*
 * Calls the activity's sync methods the way the native part does, against the app's own favorites
 * provider under com.ast.libcommon.sync. contentProviderExists probes an authority.
 * pushFavoritesToContentProvider writes six parallel arrays, one entry per favorite, and
 * pullFavoritesFromContentProvider returns them in the same order and with the same element types.
 */
package com.syrovio.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Probe, pull and push, as the native part calls them on the activity. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final AstCatalogActivity activity = Robolectric.buildActivity(AstCatalogActivity.class).setup().get();
    /**
     * The URIs are built with parseUri, as the native part builds them; the second authority has
     * no provider behind it.
     */
    private final Uri favorites = AstActivity.parseUri("content://com.ast.libcommon.sync/Favorites");
    private final Uri nobody = AstActivity.parseUri("content://com.nobody.serves.this/Favorites");

    @Test
    public void probeFindsTheProviderAndNoOtherAuthority() {
        assertTrue(activity.contentProviderExists(favorites));
        assertFalse(activity.contentProviderExists(nobody));
    }

    @Test
    public void pushedFavoritesArePulledBackInTheSixArrays() {
        byte[] extra = {1, 2, 3};
        // Element i of each array forms one favorite. The extra data may be a byte array or null,
        // and both come back unchanged.
        assertTrue(activity.pushFavoritesToContentProvider(favorites, new int[]{7, 8}, new long[]{100, 200},
                new int[]{3, 4}, new int[]{120, 90}, new short[]{1, 2}, new Object[]{extra, null}));

        Object[] pulled = activity.pullFavoritesFromContentProvider(favorites);
        // The pulled arrays have types int, long, int, int, short and Object, in that order,
        // matching the push arguments.
        assertArrayEquals(new int[]{7, 8}, (int[]) pulled[0]);
        assertArrayEquals(new long[]{100, 200}, (long[]) pulled[1]);
        assertArrayEquals(new int[]{3, 4}, (int[]) pulled[2]);
        assertArrayEquals(new int[]{120, 90}, (int[]) pulled[3]);
        assertArrayEquals(new short[]{1, 2}, (short[]) pulled[4]);
        assertArrayEquals(new Object[]{extra, null}, (Object[]) pulled[5]);
    }

    @Test
    public void pullFromAProviderThatCannotBeQueriedGivesNull() {
        // An authority nobody serves yields null rather than empty arrays.
        assertNull(activity.pullFavoritesFromContentProvider(nobody));
    }

    @Test
    public void pushRefusesArraysOfUnequalLengthAndExtraDataThatIsNoBytes() {
        // Arrays of unequal length throw, while extra data that is not bytes makes the push return
        // false instead of throwing.
        assertThrows(IllegalArgumentException.class, () -> activity.pushFavoritesToContentProvider(favorites,
                new int[]{7, 8}, new long[]{100}, new int[]{3, 4}, new int[]{120, 90}, new short[]{1, 2}, new Object[2]));
        assertFalse(activity.pushFavoritesToContentProvider(favorites, new int[]{7}, new long[]{100},
                new int[]{3}, new int[]{120}, new short[]{1}, new Object[]{"not bytes"}));
    }
}
