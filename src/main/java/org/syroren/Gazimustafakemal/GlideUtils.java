/*
 * Supplies Glide cache signatures: resource loads are keyed to the installed app version, so an
 * update invalidates them, while URL loads use the empty signature.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.signature.EmptySignature;

public final class GlideUtils {


    public static Key getSignatureForImageLoadFromResource(Context context) {
        return ApplicationVersionSignature.obtain(context);
    }
    public static Key getSignatureForImageLoadFromUrl() {
        return EmptySignature.obtain();
    }

}
