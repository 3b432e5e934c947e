/*
 * Builds a market-scheme Uri from the context's package name, so the link follows whatever package
 * the app runs as.
 */
package de.quavibex.mywebid.services.impl;

import android.content.Context;
import android.net.Uri;

import de.quavibex.mywebid.services.IAppRatingService;

/**
 * Rating happens on the app's page in the store.
 */
public class AppRatingService implements IAppRatingService {
  @Override
  public Uri getRatingURI(Context context) {
    return Uri.parse("market://details?id=" + context.getPackageName());
  }
}
