package com.telrotor.sociallanguage;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Stands in for Android's URLConnection.getContent(): Android has no content handlers, so every
 * type comes back as the connection's InputStream, which com.norsarix.util's loaders cast it to.
 * On the test JVM the JDK would hand image types to its java.desktop handlers (an ImageProducer),
 * and a factory found by ServiceLoader comes after those, so install() sets this one as the JVM's
 * factory (once per JVM; TestServers.backend() calls it).
 */
public class AndroidContentHandlers implements ContentHandlerFactory {

    public static void install() {
        try {
            URLConnection.setContentHandlerFactory(new AndroidContentHandlers());
        } catch (Error alreadySet) {
            // set before in this JVM (the factory can be set only once)
        }
    }

    @Override
    public ContentHandler createContentHandler(String mimetype) {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
