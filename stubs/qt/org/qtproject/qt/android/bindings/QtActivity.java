package org.qtproject.qt.android.bindings;

import android.app.Activity;

/**
 * Stand-in for Qt for Android's QtActivity, which is not served by any registry. It adds nothing
 * to Activity: Qt's own start-up of the native part is not rebuilt here.
 */
public class QtActivity extends Activity {
}
