/*
 * Builds one SmsOtpSupportService and one AppRatingService in the constructor and returns those
 * same instances from every getter.
 */
package de.quavibex.mywebid.services.impl;

import android.content.Context;

import de.quavibex.mywebid.services.IAppRatingService;
import de.quavibex.mywebid.services.IServiceContainer;
import de.quavibex.mywebid.smsotp.ISmsOtpSupportService;
import de.quavibex.mywebid.smsotp.SmsOtpSupportService;

/**
 * Holds the services built for one activity context.
 */
public class ServiceContainer implements IServiceContainer {
  /**
   * Shared by all callers of this container, so the listener and receiver the SMS service keeps
   * are shared too; a new container starts with fresh services.
   */
  private ISmsOtpSupportService smsOtpSupportService;
  private IAppRatingService appRatingService;

  public ServiceContainer(Context context) {
    this.smsOtpSupportService = new SmsOtpSupportService();
    this.appRatingService = new AppRatingService();
  }

  @Override
  public ISmsOtpSupportService getSmsOtpSupportService() {
    return smsOtpSupportService;
  }

  @Override
  public IAppRatingService getAppRatingService() {
    return appRatingService;
  }
}
