package com.seltalia.smartscan;

import com.seltalia.smartscan.stubserver.TestServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric with the stand-in server started before the app, and shared with the tests. Each test
 * starts as a fresh install: the app's stored-settings singletons, which outlive a test in
 * Robolectric's shared sandbox, are dropped before the app is created, and so are FileProvider's
 * roots, which would still point into the first test's directories, and Umeng's stand-in forgets
 * its init.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Touched here so the server is running before any sandbox or app exists; the value
        // returned is not used.
        TestServer.SERVER.baseUrl();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The stub server's classes stay with the normal class loader rather than each sandbox's,
        // so all tests share one TestServer.SERVER and its state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.seltalia.smartscan.stubserver")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Fields are reached through the sandbox's class loader, since those are the copies the
        // app sees. All of this must come before super.beforeTest, which creates the app.
        forget(sandbox, "com.seltalia.smartscan.utils.TrayStore", "trayInstance");
        forget(sandbox, "app.session.UserManager", "instance");
        field(sandbox, "com.seltalia.smartscan.shadows.ShadowUMConfigure", "initialised").set(null, false);
        ((java.util.Map<?, ?>) field(sandbox, "androidx.core.content.FileProvider", "sCache").get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void forget(Sandbox sandbox, String className, String fieldName) throws ReflectiveOperationException {
        field(sandbox, className, fieldName).set(null, null);
    }

    private static Field field(Sandbox sandbox, String className, String fieldName) throws ReflectiveOperationException {
        Field field = sandbox.getRobolectricClassLoader().loadClass(className).getDeclaredField(fieldName);
        // The fields are private and static, so access is forced and set/get take a null instance.
        field.setAccessible(true);
        return field;
    }
}
