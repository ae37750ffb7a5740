/*
 * Checks the window controls the native part calls on the activity. The bar colours decide whether
 * the status and navigation bar icons use the light-bar appearance, read back through a
 * WindowInsetsControllerCompat over the same window. The other tests cover the keep-screen-on
 * flag, tooltips shown as long toasts, termination, night mode and parseUri.
 */
package com.syrovio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** Bar appearance, keep screen on, tooltip, quit, night mode and URI parsing. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

    private final AstCatalogActivity activity = Robolectric.buildActivity(AstCatalogActivity.class).setup().get();

    /**
     * A new controller on each call reads the window's current appearance, so no stale state is
     * compared.
     */
    private WindowInsetsControllerCompat bars() {
        Window window = activity.getWindow();
        return new WindowInsetsControllerCompat(window, window.getDecorView());
    }

    @Test
    public void barIconsAreDarkOnLightColoursAndLightOnDarkOnes() {
        // White and green count as light and get dark icons; red and black count as dark and get
        // light icons.
        activity.setStatusBarColor(Color.WHITE);
        assertTrue(bars().isAppearanceLightStatusBars());
        activity.setStatusBarColor(Color.RED);
        assertFalse(bars().isAppearanceLightStatusBars());

        activity.setNavigationBarColor(Color.GREEN);
        assertTrue(bars().isAppearanceLightNavigationBars());
        activity.setNavigationBarColor(Color.BLACK);
        assertFalse(bars().isAppearanceLightNavigationBars());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        activity.setKeepScreenOn(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.setKeepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void tooltipIsALongToast() {
        activity.showNativeTooltip("Tap to play");
        assertEquals("Tap to play", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    @SuppressWarnings("removal")
    public void terminateFinishesAndRemovesTheTaskThenExitsWithZero() {
        // The previous security manager is kept so the finally block can restore it whatever the
        // outcome.
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // checkPermission allows everything so that installing this manager disturbs nothing else.
        // checkExit records the status and throws, so System.exit returns control here instead of
        // ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit caught");
            }
        });
        try {
            assertThrows(SecurityException.class, activity::terminateApplication);
        } finally {
            System.setSecurityManager(before);
        }
        // The status starts at -1, so 0 proves that exit was called with zero, and the activity
        // was already finishing by then.
        assertEquals(0, status[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nightModeFollowsTheConfiguration() {
        assertFalse(activity.isAutoColorThemeDark());
        // Qualifiers affect only activities built afterwards, so a new activity is built to see
        // the night configuration.
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(Robolectric.buildActivity(AstCatalogActivity.class).setup().get().isAutoColorThemeDark());
    }

    @Test
    public void parseUriGivesNullForNull() {
        assertEquals("content", AstActivity.parseUri("content://com.ast.libcommon.sync/Favorites").getScheme());
        assertNull(AstActivity.parseUri(null));
    }
}
