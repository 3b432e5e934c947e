/*
 * Holds the state of one identity-scan flow in an androidx ViewModel, which keeps a single
 * instance across configuration changes of its owning screen so that scan results and settings
 * outlive a recreated activity or fragment. No value is computed or checked: each getter returns
 * whatever its setter last stored, or the field's initial value. Setters for the SDK, the file
 * provider authorities, the progress timing and the user action info are package-private, so only
 * code in this package can configure them. Scan results, file paths, flags and retry messages can
 * be changed from anywhere.
 */
package de.evvono.ident_scan.plugin;

import androidx.lifecycle.ViewModel;

import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.IdentScanInfo;

public class IdentScanViewModel extends ViewModel
{
    /**
     * Starts as an empty string rather than null, so a caller that reads it before any result is
     * stored gets "".
     */
    private String resultInfo = "";

    /**
     * These references start as null, and their getters return null until a setter has stored a
     * value, so readers must handle null.
     */
    private IWebIdMobileAppInternalSdk mobileAppInternalSdk = null;
    private UserActionInfo userActionInfo = null;
    private String fileProviderAuthorities = "";

    private IdentScanInfo identScanInfo = null;
    private DocScannerResult docScannerResult = null;

    /**
     * The three paths start empty, not null, so an unset path shows up as "" to callers.
     */
    private String portraitPath = "";
    private String livenessPath = "";
    private String livenessAnglePath = "";
    /**
     * These defaults stay in effect until the package-private setters replace them.
     */
    private int progressDelay = 125;
    private float progressRotation = 5.625f;
    private boolean livenessDetectionEnabled = false;
    /**
     * Has no initializer, so Java gives it false until setRescanOfIdDocumentAllowed is called.
     */
    private boolean rescanOfIdDocumentAllowed;
    private boolean extractPortraitFromPass = false;
    private boolean cameraxSupportedFrontCamera = false;
    private int portraitFailedCount = 0;
    /**
     * Unlike the path strings, both retry messages start as null, so readers must allow for null.
     */
    private String retryPortraitMessage;
    private String retryDocScanMessage;


    public IdentScanViewModel()
    {

    }

    public boolean isRescanOfIdDocumentAllowed()
    {
        return rescanOfIdDocumentAllowed;
    }

    public void setRescanOfIdDocumentAllowed( boolean rescanOfIdDocumentAllowed )
    {
        this.rescanOfIdDocumentAllowed = rescanOfIdDocumentAllowed;
    }

    public IWebIdMobileAppInternalSdk getMobileAppInternalSdk()
    {
        return mobileAppInternalSdk;
    }

    /**
     * Package-private, so only classes in this package can inject the SDK that other code later
     * reads through the public getter.
     */
    void setMobileAppInternalSdk( IWebIdMobileAppInternalSdk mobileAppInternalSdk )
    {
        this.mobileAppInternalSdk = mobileAppInternalSdk;
    }

    public DocScannerResult getDocScannerResult()
    {
        return docScannerResult;
    }
    public void setDocScannerResult( DocScannerResult docScannerResult )
    {
        this.docScannerResult = docScannerResult;
    }

    public String getFileProviderAuthorities()
    {
        return fileProviderAuthorities;
    }

    void setFileProviderAuthorities( String fileProviderAuthorities )
    {
        this.fileProviderAuthorities = fileProviderAuthorities;
    }

    public String getPortraitPath()
    {
        return portraitPath;
    }

    public void setPortraitPath( String portraitPath )
    {
        this.portraitPath = portraitPath;
    }

    public String getLivenessPath()
    {
        return livenessPath;
    }

    public void setLivenessPath( String livenessPath )
    {
        this.livenessPath = livenessPath;
    }

    public String getLivenessAnglePath()
    {
        return livenessAnglePath;
    }

    public void setLivenessAnglePath( String livenessAnglePath )
    {
        this.livenessAnglePath = livenessAnglePath;
    }

    public int getProgressDelay()
    {
        return progressDelay;
    }

    void setProgressDelay( int progressDelay )
    {
        this.progressDelay = progressDelay;
    }

    public float getProgressRotation()
    {
        return progressRotation;
    }

    void setProgressRotation( float progressRotation )
    {
        this.progressRotation = progressRotation;
    }


    public UserActionInfo getUserActionInfo()
    {
        return userActionInfo;
    }

    void setUserActionInfo( UserActionInfo userActionInfo )
    {
        this.userActionInfo = userActionInfo;
    }

    public IdentScanInfo getIdentScanInfo()
    {
        return identScanInfo;
    }

    public void setIdentScanInfo( IdentScanInfo identScanInfo )
    {
        this.identScanInfo = identScanInfo;
    }

    public String getResultInfo()
    {
        return resultInfo;
    }

    public void setResultInfo( String resultInfo )
    {
        this.resultInfo = resultInfo;
    }

    public boolean hasCameraxSupportedFrontCamera()
    {
        return cameraxSupportedFrontCamera;
    }

    public void setCameraxSupportedFrontCamera( boolean cameraxSupportedFrontCamera )
    {
        this.cameraxSupportedFrontCamera = cameraxSupportedFrontCamera;
    }

    /**
     * The getter for this flag is doExtractPortraitFromPass, not an is-prefixed accessor.
     */
    public void setExtractPortraitFromPass( boolean extractPortraitFromPass )
    {
        this.extractPortraitFromPass = extractPortraitFromPass;
    }

    public boolean isLivenessDetectionEnabled()
    {
        return livenessDetectionEnabled;
    }

    public void setLivenessDetectionEnabled( boolean livenessDetectionEnabled )
    {
        this.livenessDetectionEnabled = livenessDetectionEnabled;
    }

    public boolean doExtractPortraitFromPass()
    {
        return extractPortraitFromPass;
    }

    public int getPortraitFailedCount()
    {
        return portraitFailedCount;
    }

    /**
     * No method here increments the count, so a caller that records a failed portrait attempt must
     * read it, add one and write it back. For example, a count of 2 becomes 3 by calling
     * setPortraitFailedCount(getPortraitFailedCount() + 1).
     */
    public void setPortraitFailedCount( int portraitFailedCount )
    {
        this.portraitFailedCount = portraitFailedCount;
    }

    public String getRetryPortraitMessage()
    {
        return retryPortraitMessage;
    }

    public void setRetryPortraitMessage( String retryPortraitMessage )
    {
        this.retryPortraitMessage = retryPortraitMessage;
    }

    public String getRetryDocScanMessage()
    {
        return retryDocScanMessage;
    }

    public void setRetryDocScanMessage( String retryDocScanMessage )
    {
        this.retryDocScanMessage = retryDocScanMessage;
    }

}
