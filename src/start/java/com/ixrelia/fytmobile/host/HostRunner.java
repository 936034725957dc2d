/*
 * Extends the Robolectric runner so StubServer is started when the runner is built and its classes
 * stay outside the instrumenting class loader used for each test.
 */
package com.ixrelia.fytmobile.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric, the app's host here, set up as a device (robolectric.properties lets the real TabHost
 * and LocalActivityManager run): the stand-in servers (loaded once per JVM, outside the sandboxes) are up before the
 * application starts.
 */
public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			StubServer.start();
		} catch (Exception e) {
			// A server that cannot start fails the whole class before any test runs.
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes in the stubserver package come from the ordinary class loader, so every sandbox
		// sees the same server statics.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
