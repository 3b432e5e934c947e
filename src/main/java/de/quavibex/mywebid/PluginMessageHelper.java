/*
 * Shows modal alert dialogs for the plugin's failure and status messages, all built with
 * OurAlertDialogBuilder on the Activity stored by init. init must run before any dialog method,
 * because every builder and string lookup goes through that static Activity. After the user
 * confirms, most dialogs call the stored ISimpleAction through navigateUp. The digital-signature
 * variants instead navigate from a given Fragment along a fixed navigation action, and the
 * file-provider dialog throws. The web-option variants add a button that opens the stored website
 * link, and fall back to a no-link message when no link was given.
 */
package de.quavibex.mywebid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import de.evvono.mobile_app.sdk.domain.NamedLink;

public class PluginMessageHelper {
    /**
     * Used by every dialog method for building dialogs and resolving string resources; each init
     * call replaces it, so dialogs use the most recently supplied Activity.
     */
    private static Activity activity;
    /**
     * May be null; the web-option dialogs then show no website button.
     */
    private static NamedLink linkToWebsite;
    /**
     * Called after most dialog buttons are pressed; may be null, in which case navigateUp does
     * nothing.
     */
    private static ISimpleAction navigateUpAction;

    /**
     * Stores the three values in static fields that every later call reads; no null checks are
     * done here.
     */
    public static void init(Activity activity, NamedLink linkToWebsite, ISimpleAction navigateUpAction) {
        PluginMessageHelper.activity = activity;
        PluginMessageHelper.linkToWebsite = linkToWebsite;
        PluginMessageHelper.navigateUpAction = navigateUpAction;
    }

    public static void failedFileProviderDialog() {
        doDialogWithRuntimeException(R.string.file_provider_failed_title, R.string.file_provider_failed_message);
    }

    public static void selfIdentFailedDialog() {
        // The no-link hint is concatenated directly after the message, with no separator between
        // the two strings.
        doDialog(R.string.precheck_failed_dialog_title,
                activity.getString(R.string.precheck_failed_dialog_message) + activity.getString(R.string.option_no_link));
    }

    public static void sessionExpiredDialog() {
        doDialog(R.string.precheck_failed_dialog_title, activity.getString(R.string.apierror_session_expired));
    }

    public static void interruptedDialog() {
        doDialog(R.string.interrupted_title, R.string.interrupted_message);
    }

    public static void cameraFailedDialog() {
        doDialog(R.string.precheck_camera_failed_dialog_title, R.string.precheck_camera_failed_dialog_message);
    }

    public static void cameraPermissionMissingDialog() {
        doDialog(R.string.self_ident_camera_access_denied_title, R.string.self_ident_camera_access_denied_message);
    }

    public static void initFailedDialog() {
        doDialog(R.string.precheck_init_failed_dialog_title, R.string.precheck_init_failed_dialog_message);
    }

    public static void accessDeniedDialogWithWebOption() {
        doDialogWithWebsiteOption(R.string.precheck_failed_dialog_title, R.string.precheck_access_denied);
    }

    public static void selfIdentFailedDialogWithWebOption() {
        doDialogWithWebsiteOption(R.string.precheck_failed_dialog_title, R.string.precheck_failed_dialog_message);
    }

    public static void SelfIdentHardwareFailedDialogWithWebOption() {
        doDialogWithWebsiteOption(R.string.precheck_failed_dialog_title, R.string.self_ident_hardware_failed_dialog_message);
    }

    public static void SelfIdentFailedRetryDialog() {
        doDialog(R.string.precheck_failed_dialog_title, R.string.self_ident_failed_retry_dialog_message);
    }

    public static void updateRequiredDialogWithWebOption() {
        doDialogWithWebsiteOption(R.string.precheck_failed_dialog_title, R.string.precheck_failed_update_required);
    }

    /**
     * The OK button navigates from navigationSRC along the fixed start-signature action instead of
     * calling navigateUp.
     */
    public static void digiSignDialog(int titleRes, int messageRes, Fragment navigationSRC) {
        doDialog(titleRes, messageRes, navigationSRC, R.id.action_fragmentStartSig_to_fragmentInputActionId);
    }

    /**
     * Both buttons are wired by the four-argument doDialogWithWebsiteOption: the website button
     * opens the link and then follows the signature action, while No calls navigateUp.
     */
    public static void digiSignDialogWithWebOption(int titleRes, int messageRes, Fragment navigationSRC) {
        doDialogWithWebsiteOption(titleRes, messageRes, navigationSRC, R.id.action_fragmentStartSig_to_fragmentInputActionId);
    }

    /**
     * Guards against init having received a null action.
     */
    private static void navigateUp() {
        if (navigateUpAction != null)
            navigateUpAction.doAction();
    }

    /**
     * Non-cancelable, so back presses and outside taps do not close it, and the only way out is
     * the OK button, which triggers navigateUp.
     */
    private static void doDialog(int titleId, int messageId) {
        new OurAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(activity.getString(titleId))
                .setMessage(activity.getString(messageId))
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateUp();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Same layout as doDialog, but OK throws an unchecked RuntimeException from inside the click
     * callback instead of navigating, so the exception propagates out of the listener to the code
     * that dispatched the click.
     */
    private static void doDialogWithRuntimeException(int titleId, int messageId) {
        new OurAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(activity.getString(titleId))
                .setMessage(activity.getString(messageId))
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        throw new RuntimeException();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Overload for messages already assembled as text, such as resource strings joined by the
     * public methods; the title still comes from a resource id.
     */
    private static void doDialog(int titleId, String message) {
        new OurAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(activity.getString(titleId))
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateUp();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Without a stored link, this falls back to a single-button dialog whose message gets the
     * no-link hint on a new line. With a link, it offers a website button and a No button, and
     * both end in navigateUp.
     */
    private static void doDialogWithWebsiteOption(int titleId, int messageId) {
        if (linkToWebsite == null) {
            doDialog(titleId, activity.getString(messageId) + "\n" + activity.getString(R.string.option_no_link));
            return;
        }

        // Parsed once when the dialog is built and captured by the click listener, so a later init
        // does not change the link this dialog opens.
        final Uri uri = Uri.parse(linkToWebsite.getLink().toString());

        OurAlertDialogBuilder builder = new OurAlertDialogBuilder(activity, R.style.AlertDialogTheme);

        String messageString = activity.getString(messageId) + activity.getString(R.string.option_link);

        builder.setTitle(activity.getString(titleId))
                .setMessage(messageString);

        builder.setPositiveButton(R.string.button_to_website, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity returns null when no installed app handles ACTION_VIEW for this
                // URI; in that case the link is opened in a Custom Tab instead of through the
                // plain Intent.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .build();
                    customTabsIntent.launchUrl(activity, uri);
                }
                // Runs right after the launch call returns, so the plugin screen is left while the
                // browser is opening.
                navigateUp();
            }
        });
        // Declining the website only leaves the screen via navigateUp.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                navigateUp();
            }
        });
        builder.setCancelable(false)
                .show();
    }

    /**
     * id needed for navigateTo id
     */
    private static void doDialog(int titleId, int messageId, Fragment navigationSRC, int navigationID) {
        // findNavController needs navigationSRC to still be inside a NavHost when OK is pressed,
        // and navigationID must be reachable from that controller's current destination, otherwise
        // navigate throws.
        new OurAlertDialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(activity.getString(titleId))
                .setMessage(activity.getString(messageId))
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NavHostFragment.findNavController(navigationSRC).navigate(navigationID);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * id needed for navigateTo id
     */
    private static void doDialogWithWebsiteOption(int titleId, int messageId, Fragment navigationSRC, int navigationID) {
        // Without a link, this falls back to the plain navigation dialog built from the original
        // message id, so the user sees only an OK button that follows navigationID.
        if (linkToWebsite == null) {
            String messageString = activity.getString(messageId) + activity.getString(R.string.option_no_link);
            doDialog(titleId, messageId, navigationSRC, navigationID);
            return;
        }

        final Uri uri = Uri.parse(linkToWebsite.getLink().toString());

        OurAlertDialogBuilder builder = new OurAlertDialogBuilder(activity, R.style.AlertDialogTheme);

        String messageString = activity.getString(messageId) + activity.getString(R.string.option_link);

        builder.setTitle(activity.getString(titleId))
                .setMessage(messageString);

        builder.setPositiveButton(R.string.button_to_website, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .build();
                    customTabsIntent.launchUrl(activity, uri);
                }
                // Unlike the link-only variant, the website button here follows navigationID
                // afterwards, while No below still calls navigateUp.
                NavHostFragment.findNavController(navigationSRC).navigate(navigationID);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                navigateUp();
            }
        });
        builder.setCancelable(false)
                .show();
    }

    /**
     * Callback for the navigate-up step; the helper only invokes it, so its effect is defined by
     * whatever is passed to init.
     */
    public interface ISimpleAction {
        void doAction();
    }
}
