package de.quavibex.mywebid.services.impl;

import android.content.Context;

import de.quavibex.mywebid.services.IAppRatingService;
import de.quavibex.mywebid.services.IServiceContainer;
import de.quavibex.mywebid.smsotp.ISmsOtpSupportService1;
import de.quavibex.mywebid.smsotp.SmsOtpSupportService1;

/**
 * Holds the services built for one activity context.
 */
public class ServiceContainer implements IServiceContainer {
  private ISmsOtpSupportService1 smsOtpSupportService1;
  private IAppRatingService appRatingService;

  public ServiceContainer(Context context) {
    this.smsOtpSupportService1 = new SmsOtpSupportService1();
    this.appRatingService = new AppRatingService();
  }

  @Override
  public ISmsOtpSupportService1 getSmsOtpSupportService1() {
    return smsOtpSupportService1;
  }

  @Override
  public IAppRatingService getAppRatingService() {
    return appRatingService;
  }
}
