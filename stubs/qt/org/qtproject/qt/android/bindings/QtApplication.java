package org.qtproject.qt.android.bindings;

import android.app.Application;

/**
 * Stand-in for Qt for Android's QtApplication, which is not served by any registry. It adds
 * nothing to Application.
 */
public class QtApplication extends Application {
}
