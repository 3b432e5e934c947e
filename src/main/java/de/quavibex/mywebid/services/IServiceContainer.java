/*
 * Hands out the SMS one-time-password service and the rating service from one object.
 */
package de.quavibex.mywebid.services;

import de.quavibex.mywebid.smsotp.ISmsOtpSupportService;

/**
 * The app's services, created once per container.
 */
public interface IServiceContainer {
  ISmsOtpSupportService getSmsOtpSupportService();

  IAppRatingService getAppRatingService();
}
