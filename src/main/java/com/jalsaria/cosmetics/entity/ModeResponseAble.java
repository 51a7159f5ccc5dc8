/*
 * A callback pair: onModeResponse receives a result as Object, and onErrorResponse receives a
 * Volley error.
 */
package com.jalsaria.cosmetics.entity;

import com.android.volley.VolleyError;

public abstract interface ModeResponseAble
{
  public abstract void onModeResponse(Object response);

  public abstract void onErrorResponse(VolleyError error);
}
