package com.seltalia.smartscan.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The start command (see README): runs AppWalk, i.e. the app under Robolectric as Android would start
 * it, with the stand-in server. The arguments are ids of views to tap, in order.
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) throws Exception {
        // The child JVM has start.own.jvm set, so it runs the walk itself. runInAJvmOfItsOwn
        // exits, so the lines below run only in the child.
        if (System.getProperty("start.own.jvm") == null) {
            runInAJvmOfItsOwn(args);
        }
        System.setProperty("start.taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppWalk.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 when the walk failed. The parent passes this code on through waitFor.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs StartApp again in a JVM started with the stand-in's hosts file (jdk.net.hosts.file): a JVM
     * reads that setting once, when it first resolves a name, and Maven's has done so when it
     * downloaded anything in this run.
     */
    private static void runInAJvmOfItsOwn(String[] args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        // The same JVM flags as this JVM, so the child runs with the same settings.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        for (String key : new String[]{"jdk.net.hosts.file", "maven.repo.local", "robolectric.usePreinstrumentedJars",
                "screenshots.dir"}) {
            if (System.getProperty(key) != null) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        // The classpath is rebuilt from this class loader's URLs. The cast holds only for a
        // URLClassLoader.
        command.addAll(Arrays.asList("-Dstart.own.jvm=true", "-cp", Arrays.stream(((URLClassLoader) StartApp.class
                .getClassLoader()).getURLs()).map(URL::getPath).collect(Collectors.joining(File.pathSeparator)),
                StartApp.class.getName()));
        // The taps go on as the child's arguments.
        command.addAll(Arrays.asList(args));
        System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
