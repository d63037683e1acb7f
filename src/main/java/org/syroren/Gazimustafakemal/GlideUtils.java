package org.syroren.Gazimustafakemal;

import android.content.Context;

import com.bumptech.glide.g.a;
import com.bumptech.glide.g.b;
import com.bumptech.glide.load.c_2;

public final class GlideUtils {


    /**
     * Resource loads take a context for their signature, while URL loads need none.
     */
    public static c_2 getSignatureForImageLoadFromResource(Context context) {
        return a.a(context);
    }
    public static c_2 getSignatureForImageLoadFromUrl() {
        return b.a();
    }

}
