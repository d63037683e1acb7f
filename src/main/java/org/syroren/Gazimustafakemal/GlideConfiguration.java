package org.syroren.Gazimustafakemal;

import android.content.Context;

import com.bumptech.glide.d.a;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.a_2;

public class GlideConfiguration implements a {

  @Override
  public void applyOptions(Context context, f_2 builder) {

    // This is the only option this module sets, and no components are registered.
    builder.g = a_2.PREFER_ARGB_8888;

  }

  @Override
  public void registerComponents(Context context, e_2 registry) {
    // this method is intentionally empty
  }

}
