// Stand-in for Google Play services' GoogleApiClient under its obfuscated name
// (com.google.android.gms.common.api.f), as the sign-in code builds it: a client for the APIs
// added to it.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class f {
    /** OnConnectionFailedListener */
    public interface c {
        void a(com.google.android.gms.common.b_2 connectionResult);
    }

    private final Context context;
    private final List<Api<?>> apis;

    f(Context context, List<Api<?>> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    /** Builder */
    public static class a_2 {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();

        public a_2(Context context) {
            this.context = context;
        }

        /** addApi(api, options) */
        public <O> a_2 a(Api<O> api, O options) {
            // options are dropped here, where the real builder keeps them with the api.
            apis.add(api);
            return this;
        }

        /** build */
        public f b() {
            return new f(context, apis);
        }
    }
}
