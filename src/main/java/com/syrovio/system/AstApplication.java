/*
 * Subclasses the Qt Android application class without adding any behavior.
 */
package com.syrovio.system;

import org.qtproject.qt.android.bindings.QtApplication;

public class AstApplication extends QtApplication {
	// Intentionally left blank
}
