package com.google.firebase.n;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The process-wide registrar of library versions; a library registers by adding to b().
 */
public class e_2 {
    private static final e_2 a = new e_2();

    private final Set<g> c = new CopyOnWriteArraySet<>();

    public static e_2 a() {
        return a;
    }

    public Set<g> b() {
        return c;
    }
}
