// Stand-in for the android-networking HTTP client (not served by the registries here): the calls
// this app makes, over HttpURLConnection, with replies delivered on the main thread.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
