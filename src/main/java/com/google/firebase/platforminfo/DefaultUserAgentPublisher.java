/*
 * Builds the user-agent string from two sources of LibraryVersion entries. The injected component
 * set is joined once, at construction. The process-wide registrar's set is joined again on every
 * getUserAgent call and appended after a space. Versions registered after construction therefore
 * still appear.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String libraryUserAgent;
    private final GlobalLibraryVersionRegistrar registrar;

    DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar registry) {
        // The component set is turned into text here, once; the instance keeps only the string.
        this.libraryUserAgent = toUserAgent(libraryVersions);
        this.registrar = registry;
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(container -> {
                    // Every publisher shares the same registrar singleton.
                    return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
                })
                .build();
    }

    /**
     * Joins entries as "name/version" separated by single spaces with no trailing space; two entries
     * give "x/1 y/2".
     */
    private static String toUserAgent(Set<LibraryVersion> libraries) {
        StringBuilder userAgentBuilder = new StringBuilder();
        // The explicit iterator lets hasNext decide whether a separator follows. Output order is
        // the set's iteration order, and an empty set gives "".
        for (Iterator<LibraryVersion> i = libraries.iterator(); i.hasNext(); ) {
            LibraryVersion version = i.next();
            userAgentBuilder.append(version.getLibraryName()).append('/').append(version.getVersion());
            if (i.hasNext()) {
                userAgentBuilder.append(' ');
            }
        }
        return userAgentBuilder.toString();
    }

    @Override
    public String getUserAgent() {
        // Skips the separator when the registrar has no entries; otherwise they are re-read and
        // appended on every call.
        if (registrar.getRegisteredVersions().isEmpty()) {
            return libraryUserAgent;
        }
        // With component text "x/1" and registrar {y/2} this yields "x/1 y/2". An empty component
        // set gives " y/2".
        return libraryUserAgent + ' ' + toUserAgent(registrar.getRegisteredVersions());
    }
}
