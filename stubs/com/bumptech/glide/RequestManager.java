// Stand-in for Glide's request manager (never named by the app): starts a load request.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {

    RequestManager(Context context) {
    }

    public RequestBuilder load(String model) {
        return new RequestBuilder(model);
    }
}
