// Stand-in for Fast Android Networking's AndroidNetworking, which no registry serves: the entry
// point for the app's GET and POST requests (see common/ANRequest).
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest get(String url) {
        return new ANRequest("GET", url);
    }

    public static ANRequest post(String url) {
        return new ANRequest("POST", url);
    }
}
