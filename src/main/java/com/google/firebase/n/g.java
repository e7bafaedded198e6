package com.google.firebase.n;

/**
 * A library's name and version, registered as a set component for the user agent.
 */
public final class g {
    private final String b;
    private final String c;

    public g(String name, String version) {
        this.b = name;
        this.c = version;
    }

    public String b() {
        return b;
    }

    public String c() {
        return c;
    }
}
