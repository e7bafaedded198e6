package com.google.firebase.n;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i {
    private final String a;
    private final e_2 b;

    d_2(Set<g> libraryVersions, e_2 registry) {
        // Built once here, so this part of the string stays fixed for the instance's lifetime.
        this.a = d(libraryVersions);
        this.b = registry;
    }

    public static Component<i> b() {
        return Component.builder(i.class)
                .add(Dependency.setOf(g.class))
                .factory(container -> {
                    return new d_2(container.setOf(g.class), e_2.a());
                })
                .build();
    }

    /**
     * Joins entries as "b()/c()" separated by single spaces with no trailing space; two entries
     * give "x/1 y/2".
     */
    private static String d(Set<g> libraries) {
        StringBuilder userAgentBuilder = new StringBuilder();
        for (Iterator<g> i = libraries.iterator(); i.hasNext(); ) {
            g version = i.next();
            userAgentBuilder.append(version.b()).append('/').append(version.c());
            if (i.hasNext()) {
                userAgentBuilder.append(' ');
            }
        }
        return userAgentBuilder.toString();
    }

    @Override
    public String a() {
        // Skips the separator when b has no entries; otherwise they are re-read and appended on
        // every call.
        if (b.b().isEmpty()) {
            return a;
        }
        return a + ' ' + d(b.b());
    }
}
