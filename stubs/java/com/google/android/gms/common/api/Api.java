/* Stand-in for Google Play services (a sign-in service): an API a client is built with. */
package com.google.android.gms.common.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
