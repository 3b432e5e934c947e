package de.quavibex.mywebid.services;

import de.quavibex.mywebid.smsotp.ISmsOtpSupportService1;

/**
 * The app's services, created once per container.
 */
public interface IServiceContainer {
  ISmsOtpSupportService1 getSmsOtpSupportService1();

  IAppRatingService getAppRatingService();
}
