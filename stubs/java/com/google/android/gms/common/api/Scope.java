/* Stand-in for Google Play services (a sign-in service): an OAuth scope. */
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
