/*
 * Chooses which implementation of the pass and portrait store services to build, based on one
 * static configuration value that every caller shares. Each factory method reads the current value
 * at the moment it is called, so the configuration must be set before the services are created.
 * Services created earlier keep their type after the value changes.
 */
package de.evvono.ident_scan.plugin;

import de.evvono.ident_scan.plugin.Impl.MockStorePassSelfIdent;
import de.evvono.ident_scan.plugin.Impl.MockStorePortraitSelfIdent;
import de.evvono.ident_scan.plugin.Impl.StorePassSelfIdent;
import de.evvono.ident_scan.plugin.Impl.StorePortraitSelfIdent;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;

public class StoreServices
{
    /**
     * Static, so a change made by one caller affects every later factory call in the process.
     */
    private static EStoreServicesConfiguration storeConfiguration = EStoreServicesConfiguration.STANDARD;

    public static EStoreServicesConfiguration getStoreConfiguration()
    {
        return storeConfiguration;
    }

    /**
     * Passing null makes later factory calls throw a NullPointerException, because Java throws
     * when it switches on a null enum.
     */
    public static void setStoreConfiguration( EStoreServicesConfiguration storeConfiguration )
    {
        StoreServices.storeConfiguration = storeConfiguration;
    }

    /**
     * STANDARD returns the real implementation and UITEST returns the mock implementation, and
     * each call builds a new instance around the given SDK.
     */
    public static IStorePassSelfIdent createStoreDataAndImagesSelfIdentService( IWebIdMobileAppInternalSdk mobileAppInternalSdk )
    {
        switch ( storeConfiguration )
        {
            case STANDARD:
                return new StorePassSelfIdent( mobileAppInternalSdk );

            case UITEST:
                return new MockStorePassSelfIdent( mobileAppInternalSdk );

            // Any enum constant not listed falls back to the standard implementation rather than
            // failing.
            default:
                return new StorePassSelfIdent( mobileAppInternalSdk );
        }
    }

    /**
     * Uses the same selection rule as the pass service, so one configuration value switches both
     * services together.
     */
    public static IStorePortraitSelfIdent createStorePortraitSelfIdentService( IWebIdMobileAppInternalSdk mobileAppInternalSdk )
    {
        switch ( storeConfiguration )
        {
            case STANDARD:
                return new StorePortraitSelfIdent( mobileAppInternalSdk );

            case UITEST:
                return new MockStorePortraitSelfIdent( mobileAppInternalSdk );

            default:
                return new StorePortraitSelfIdent( mobileAppInternalSdk );
        }
    }
}
