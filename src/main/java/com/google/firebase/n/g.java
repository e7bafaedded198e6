package com.google.firebase.n;

/**
 * A library's name and version, registered as a set component for the user agent.
 */
public final class g {
    private final String a;
    private final String d;

    public g(String name, String version) {
        this.a = name;
        this.d = version;
    }

    public String b() {
        return a;
    }

    public String c() {
        return d;
    }
}
