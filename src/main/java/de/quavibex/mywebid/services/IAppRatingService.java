/*
 * One lookup: the rating Uri, which may depend on the given Context.
 */
package de.quavibex.mywebid.services;

import android.content.Context;
import android.net.Uri;

/**
 * Where the user can rate the app.
 */
public interface IAppRatingService {
  Uri getRatingURI(Context context);
}
