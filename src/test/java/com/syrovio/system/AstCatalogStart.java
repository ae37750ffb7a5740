/*
 * Runs the app's start once by hand and prints what reached the native part. start() builds a
 * launcher intent, or a VIEW intent when the file property is set, and drives AstCatalogActivity
 * through setup(). It then calls checkPendingSharingIntent() itself so that any deferred file is
 * handed on. ShadowAstActivity, extracted from the activity, collects each byte array it was
 * given, and the loop prints each one's length and its UTF-8 text.
 */
package com.syrovio.system;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The start, as the host does it: Robolectric starts AstApplication and AstCatalogActivity from
 * the launcher or, given -Dfile=PATH, from a VIEW intent for that file; then, as Qt's native part
 * does once its UI is ready, checkPendingSharingIntent() is called. Not run by the test command:
 * mvn -q test -Dtest=AstCatalogStart [-Dfile=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class AstCatalogStart {

    @Test
    public void start() {
        // Sends Android log output to standard output so the activity's own logging appears beside
        // the printed results.
        ShadowLog.stream = System.out;
        String path = System.getProperty("file");
        // getAbsoluteFile makes the file URI carry a full path even when -Dfile names a path
        // relative to the working directory.
        Intent intent = (path == null)
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path).getAbsoluteFile()));

        AstCatalogActivity activity = Robolectric.buildActivity(AstCatalogActivity.class, intent).setup().get();
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " and " + activity.getClass().getSimpleName());
        activity.checkPendingSharingIntent();

        ShadowAstActivity nativePart = Shadow.extract(activity);
        System.out.println("The native part received " + nativePart.fileContents.size() + " file(s)");
        for (byte[] contents : nativePart.fileContents) {
            System.out.println(contents.length + " bytes:");
            System.out.println(new String(contents, StandardCharsets.UTF_8));
        }
    }
}
