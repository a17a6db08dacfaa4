/*
 * Supplies a JUnit runner that builds each test method's Robolectric class loader from the default
 * configuration, with one package kept out of instrumentation.
 */
package com.zendelix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric runner that leaves org.apache.http to httpclient (android-all holds only part of it). */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The name works as a prefix, so subpackages are left out too; every other class keeps
        // Robolectric's default handling.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
