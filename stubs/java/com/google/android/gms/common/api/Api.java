// Stand-in for Play services' Api (its host, Google Play services, can't run here): names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
