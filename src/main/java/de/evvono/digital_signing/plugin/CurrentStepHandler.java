/*
 * Turns the backend's current step, or an API error result, into either a navigation to the
 * matching fragment in the digital signing container or a call to the finish callback. prepare
 * must run first to store the activity and callback in static fields that every handler reads.
 * shutdown clears them, after which handleCurrentStep does nothing. Failures go through two
 * private overloads that pass either a signing fail reason or a plugin error, and they are dropped
 * silently when no callback is set.
 */
package de.evvono.digital_signing.plugin;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.evvono.digital_signing.plugin.fragments.JointUserActionLockedFragment;
import de.evvono.digital_signing.plugin.fragments.LoadUSDocumentsFragment;
import de.evvono.digital_signing.plugin.fragments.NewSessionTanFragment;
import de.evvono.digital_signing.plugin.fragments.ShowLegalTermsFragment;
import de.evvono.digital_signing.plugin.fragments.ShowUSDocumentFragment;
import de.evvono.digital_signing.plugin.fragments.ShowUSDocumentsFragment;
import de.evvono.digital_signing.plugin.fragments.SignDocumentsFragment;
import de.evvono.digital_signing.plugin.fragments.SignSuccessFragment;
import de.evvono.digital_signing.plugin.fragments.StartDSFragment;
import de.evvono.ui_kit_components.Navigate;
import de.quavibex.plugin_core.EPluginErrors;

/**
 * Diese Klasse übersetzt einen "currentstep" des Backends in einen Schritt
 * des Plugins.
 */
public class CurrentStepHandler {
	private static String LOGTAG = "currstep";

	/**
	 * Both static fields are set by prepare and cleared by shutdown; the activity stays referenced
	 * between those two calls.
	 */
	private static IDigitalSigningFinish digitalSigningFinish;
	private static FragmentActivity activity;


	/**
	 * Diese Methode bereitet den CurrentStepHandler auf die Arbeit vor.
	 * 
	 * @param activity Die aktuelle Activity.
	 * @param digitalSigningFinish Implementation des Callbacks für das Beenden des Plugins.
	 */
	public static void prepare(FragmentActivity activity, IDigitalSigningFinish digitalSigningFinish) {
		CurrentStepHandler.activity = activity;
		CurrentStepHandler.digitalSigningFinish = digitalSigningFinish;
	}

	/**
	 * Mit dieser Methode wird der CurrentStepHandler heruntergefahren.
	 */
	public static void shutdown() {
		activity = null;
		digitalSigningFinish = null;
	}

	/**
	 * In dieser Methode wird anhand des übergebenen Steps die passende Aktion
	 * ausgewählt.
	 * 
	 * @param step Der {@link EDigitalSigningCurrentStep} des Backends
	 * @param contextInfo Die context info des Backends
	 */
	public static void handleCurrentStep(EDigitalSigningCurrentStep step, String contextInfo) {
		// Steps that arrive before prepare or after shutdown are ignored, which also keeps
		// notImplemented from building a dialog without an activity.
		if(activity == null) {
			return;
		}
		
		Log.d(LOGTAG, step.toString() + " "  + contextInfo);

		switch (step) {
		// The position of default does not matter in a Java switch: only steps not listed below
		// reach it, and they show a diagnostic dialog instead of finishing the plugin.
		default:
			notImplemented(step, contextInfo);
			break;

		case START:
			Navigate.to(activity, StartDSFragment.class, "startDS", R.id.digital_signing_container);
			break;
		case QES_POSSIBLE:
			Navigate.to(activity, LoadUSDocumentsFragment.class, "loadUSDocuments", R.id.digital_signing_container);
			break;
		case QES_NOT_POSSIBLE:
			finishWithFailure(contextInfo, EDigitalSigningFailReasons.NOT_ALLOWED_QESSTATE);
			break;
		// Success, and below it user cancel, call the callback directly; with no callback set the
		// step has no effect.
		case FINISH_WITH_SUCCESS:
			if (digitalSigningFinish != null) {
				digitalSigningFinish.finishWithSuccess(contextInfo);
			}
			break;
		case NO_WRITE_PERMISSION_EXTERNAL_STORAGE:
			finishWithFailure(contextInfo, EDigitalSigningFailReasons.NO_WRITE_PERMISSION_EXTERNAL_STORAGE);
			break;
		// Back navigation from a single document lands on the document list, the same fragment
		// used for LOAD_UNSIGNED_DOCUMENTS_SUCCESSFUL and SHOW_LEGALTERMS_BACK_NAVIGATION.
		case SHOW_DOCUMENT_BACK_NAVIGATION:
			Navigate.to(activity, ShowUSDocumentsFragment.class, "showUSDocuments", R.id.digital_signing_container);
			break;
		case SHOW_UNSIGNED_DOCUMENT:
			Navigate.to(activity, ShowUSDocumentFragment.class, "showUSDocument", R.id.digital_signing_container);
			break;
		case LOAD_UNSIGNED_DOCUMENTS_NEED_NEW_SESSION:
			Navigate.to(activity, NewSessionTanFragment.class, "newSessionTan", R.id.digital_signing_container);
			break;
		case SHOW_LEGALTERMS_BACK_NAVIGATION:
			Navigate.to(activity, ShowUSDocumentsFragment.class, "showUSDocuments", R.id.digital_signing_container);
			break;
		case SHOW_LEGALTERMS:
			Navigate.to(activity, ShowLegalTermsFragment.class, "showLegalTerms", R.id.digital_signing_container);
			break;
		// Going back from signing returns to the legal terms screen rather than the document list.
		case SIGN_DOCUMENTS_BACK_NAVIGATION:
			Navigate.to(activity, ShowLegalTermsFragment.class, "showLegalTerms", R.id.digital_signing_container);
			break;
		case SIGN_DOCUMENTS:
			Navigate.to(activity, SignDocumentsFragment.class, "signDocuments", R.id.digital_signing_container);
			break;
		case SIGN_DOCUMENTS_SUCCESSFUL:
			Navigate.to(activity, SignSuccessFragment.class, "signSuccess", R.id.digital_signing_container);
			break;
		case CANCELED_BY_USER:
			if (digitalSigningFinish != null) {
				digitalSigningFinish.finishByUser(contextInfo, false);
			}
			break;
		case LOAD_UNSIGNED_DOCUMENTS_SUCCESSFUL:
			Navigate.to(activity, ShowUSDocumentsFragment.class, "showUSDocuments", R.id.digital_signing_container);
			break;
		case LOAD_UNSIGNED_DOCUMENTS_FAILED:
			finishWithFailure(contextInfo, EDigitalSigningFailReasons.LOAD_UNSIGNED_DOCUMENTS_FAILURE);
			break;
		}
	}

	/**
	 * Für einen nicht implementierten Step wird hier ein entsprechender Dialog angezeigt.
	 * 
	 * @param step Der {@link EDigitalSigningCurrentStep} des Backends
	 * @param contextInfo Die context info des Backends
	 */
	private static void notImplemented(EDigitalSigningCurrentStep step, String contextInfo) {
		String msg = "currentStep: " + step + "\n"
				+ "contextInfo: " + contextInfo;

		// Needs a non-null activity, which handleCurrentStep checks before calling here.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// The Ok button has no listener, so pressing it only dismisses the dialog.
		builder.setTitle("NOT IMPLEMENTED").setMessage(msg)
				.setPositiveButton("Ok", null)
				.show();
	}

	/**
	 * Übersetzt einen Fehler der API in die passende Aktion.
	 *
	 * @param apiResult Der {@link EApiResult} vom Backend.
	 * @param info context info vom Backend
	 */
	public static void handleApiErrors(EApiResult apiResult, String info) {
        // Several results share one plugin error: DOMAIN_CONVERT_FAILED and ILLEGAL_ARGUMENT both
        // become API, IO_500 and IO both become TECHNICAL, and any result not listed becomes
        // UNKNOWN.
        switch (apiResult) {
            case SESSION_EXPIRED:
                finishWithFailure(info, EPluginErrors.SESSION_EXPIRED);
                break;
            case USERACTION_NOT_FOUND:
                finishWithFailure(info, EPluginErrors.USERACTION_NOT_FOUND);
                break;
            case DOMAIN_CONVERT_FAILED:
            case ILLEGAL_ARGUMENT:
                finishWithFailure(info, EPluginErrors.API);
                break;
            case IO_500:
            case IO:
                finishWithFailure(info, EPluginErrors.TECHNICAL);
                break;
            case ILLEGAL_STATE:
                finishWithFailure(info, EPluginErrors.NOT_ALLOWED);
                break;
            case JOINT_USERACTION_LOCKED:
                // The only API result that navigates instead of finishing; this method has no
                // activity check, so it depends on prepare having stored an activity.
                Navigate.to(activity, JointUserActionLockedFragment.class, "user action locket", R.id.digital_signing_container);
                break;
            case ACCESS_DENIED:
                finishWithFailure(info, EPluginErrors.ACCESS_DENIED);
                break;
            default:
                finishWithFailure(info, EPluginErrors.UNKNOWN);
        }
	}

	/**
	 * Used for step-driven failures; it does nothing when no callback is set, for example after
	 * shutdown.
	 */
	private static void finishWithFailure(String info, EDigitalSigningFailReasons reason){
        if (digitalSigningFinish != null) {
            digitalSigningFinish.finishWithFailure(info, reason);
        }
	}

	/**
	 * Overload for API errors, taking the plugin-wide error enum rather than the signing fail
	 * reasons.
	 */
	private static void finishWithFailure(String info, EPluginErrors error){
        if (digitalSigningFinish != null) {
            digitalSigningFinish.finishWithFailure(info, error);
        }
    }
}
