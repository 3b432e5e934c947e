/*
 * Launches the signing activity and turns the intent it returns into a PluginResult. Both
 * startPlugin variants first hand the SDK and the user action to DigitalSigning.create, because
 * DigitalSigningActivity reads them from DigitalSigning.Instance and not from the intent, so that
 * call must come before the launch. The caller then passes the result intent and code from its
 * activity or fragment result callback to getPluginResult.
 */
package de.evvono.digital_signing.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.IPluginWebid;
import de.quavibex.plugin_core.PluginErrorResult;
import de.quavibex.plugin_core.PluginResult;

public class DigitalSigningPlugin implements IPluginWebid
{
	public void startPlugin(IWebIdMobileAppInternalSdk mobileAppInternalSdk, VerifyActionIdInternalResult verifyActionIdResult, Activity from, int requestCode)
	{
		DigitalSigning.create(mobileAppInternalSdk, verifyActionIdResult.getUserAction());
		
		// The activity is addressed by this action string instead of a class, and its result comes
		// back with the given requestCode.
		Intent intent = new Intent();
		intent.setAction("de.evvono.digital_signing.plugin.SIGN");
		from.startActivityForResult(intent, requestCode);
	}
	
	public void startPlugin(IWebIdMobileAppInternalSdk mobileAppInternalSdk, VerifyActionIdInternalResult verifyActionIdResult, Fragment from, int requestCode)
	{
		DigitalSigning.create(mobileAppInternalSdk, verifyActionIdResult.getUserAction());
		
		Intent intent = new Intent();
		intent.setAction("de.evvono.digital_signing.plugin.SIGN");
		// The result is delivered to this fragment's own result callback rather than to its host
		// activity.
		from.startActivityForResult(intent, requestCode);
	}
	
	public PluginResult<EDigitalSigningFailReasons> getPluginResult(Intent data, int resultCode)
	{
		// Missing data or missing extras, as when the activity ended without setting a result, are
		// reported as INTERRUPTED.
		if ( data==null )
			return new PluginResult<>(EPluginErrors.INTERRUPTED.getText(), new PluginErrorResult<EDigitalSigningFailReasons>(EPluginErrors.INTERRUPTED));

		Bundle bundle=data.getExtras();
		if ( bundle==null )
			return new PluginResult<>(EPluginErrors.INTERRUPTED.getText(), new PluginErrorResult<EDigitalSigningFailReasons>(EPluginErrors.INTERRUPTED));

		String info= bundle.getString(DigitalSigning.RESULT_KEY_INFO);

		if ( resultCode== Activity.RESULT_OK)
		{
			return new PluginResult<>(info, null);
		}
		else
		{
			// check simple plugin errors (detected by the plugin itself)
			if ( bundle.getInt(IPluginWebid.RESULT_KEY_PLUGIN_ERROR)!=0)
			{
				EPluginErrors err=EPluginErrors.valueOf( bundle.getInt(IPluginWebid.RESULT_KEY_PLUGIN_ERROR) );
				final PluginErrorResult<EDigitalSigningFailReasons> pe = new PluginErrorResult<EDigitalSigningFailReasons>( err );
				return new PluginResult<>(info,pe);
			}
			else if ( bundle.getInt(DigitalSigning.RESULT_KEY_FAILREASON)==0 )
				throw new RuntimeException();

			// the digital signing plugin specific fail reason
			EDigitalSigningFailReasons reason=EDigitalSigningFailReasons.valueOf( bundle.getInt(DigitalSigning.RESULT_KEY_FAILREASON) );
			// With DOCUMENT_MISSING the activity stored 13 under RESULT_KEY_FAILREASON and no
			// plugin error, so reason above is DOCUMENT_MISSING; a code with no constant would
			// leave it null.
			final PluginErrorResult<EDigitalSigningFailReasons> pe = new PluginErrorResult<EDigitalSigningFailReasons>( reason );
			return new PluginResult<>(info,pe);
		}

	}
}
