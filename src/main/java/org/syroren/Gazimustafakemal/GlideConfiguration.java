/*
 * Glide module that makes Glide decode bitmaps in 32-bit ARGB format and registers no extra
 * components.
 */
package org.syroren.Gazimustafakemal;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {

    // Four bytes per pixel, which keeps alpha and full colour precision.
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

  }

  @Override
  public void registerComponents(Context context, Glide registry) {
    // this method is intentionally empty
  }

}
