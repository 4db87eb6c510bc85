package com.seltalia.smartscan.stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The one stand-in server of a test JVM, started on a free loopback port with the app's setting
 * pointing at it. Its package is kept out of Robolectric's sandboxes (AppTestRunner), so that the
 * runner and every test see this same instance.
 */
public final class TestServer {

    /**
     * Started when this class is first initialised. An IOException there makes the initialisation
     * fail, and the class then cannot be used in this JVM.
     */
    public static final StubServer SERVER = startServer();

    private TestServer() {
    }

    private static StubServer startServer() {
        try {
            return StubServer.start().useForApp();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
