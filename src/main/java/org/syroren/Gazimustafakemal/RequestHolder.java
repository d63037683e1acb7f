package org.syroren.Gazimustafakemal;

import com.bumptech.glide.f.b_2;

/**
 * Lets a caller attach a b_2 request and read it back.
 */
public interface RequestHolder {
  public b_2 getRequest();

  public void setRequest(b_2 request);
}
