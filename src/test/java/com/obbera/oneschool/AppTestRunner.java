/*
 * Runs each test in a Robolectric sandbox whose class loader leaves the apistub package to the
 * parent loader, so tests and the app see one copy of those classes and their static state. Before
 * each test it also clears the JVM-wide default uncaught-exception handler.
 */
package com.obbera.oneschool;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/** Robolectric, with the API stand-in loaded once for the whole JVM so tests and the app share its state. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration for this method and adds only the exclusion,
        // so every other instrumentation rule stays as it is.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("apistub").build();
    }

    /** Each test's app starts as in a new process: no crash handler chained from an earlier test's app. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
