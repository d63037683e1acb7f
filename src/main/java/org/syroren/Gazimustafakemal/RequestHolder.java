package org.syroren.Gazimustafakemal;

import com.bumptech.glide.request.Request;

/**
 * Lets a caller attach a request and read it back.
 */
public interface RequestHolder {
  public Request getRequest();

  public void setRequest(Request request);
}
