package de.evvono.digital_signing.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * This class encapsulates the creation of AlertBoxes (info, warning, error). It provides a centralized point for the alert windows and their translations. Additionally, it allows to give visual feedback by showing the progress dialog, while a lengthy process is running.
 */
public class PluginAlerts
{

    /**
     * This method shows the failure alert for an incorrect TAN. It is followed by a callback method, which is implemented via the ISimpleAction interface.
     * @param activityOwner The activity which created this Alert method call.
     * @param okFurtherAction The further action to perform (as a callback method)
     */
    public static void showInvalidTANError(FragmentActivity activityOwner, ISimpleAction okFurtherAction)
    {
        // The callback runs only on OK. The dialog is cancelable by default, so back or an outside
        // tap closes it without the callback.
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setTitle(R.string.error_title)
                .setMessage(R.string.apierror_tan_incorrect)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        if (okFurtherAction != null)
                            okFurtherAction.action();
                    }
                }).show();
    }

    /**
     * This method shows an information alert for checking the legal terms. It is shown as a failure message, if a valid state for the legal terms is not reached.
     * @param activityOwner The activity which created this Alert method call.
     */
    public static void showInfoCheckLegalTerms(FragmentActivity activityOwner)
    {
        // A null listener makes the button just close the dialog.
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setTitle(R.string.legal_references)
                .setMessage(R.string.legal_notices_error)
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /**
     * This method shows an information alert for empty TAN. It is shown as a failure message, if a started process requires a TAN, but it is not provided.
     * @param activityOwner The activity which created this Alert method call.
     */
    public static void showInfoEmptyTAN(FragmentActivity activityOwner)
    {
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setTitle(R.string.info_title)
                .setMessage(R.string.message_empty_tan)
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /**
     * This method shows an information alert for saving the signed documents.
     * @param activityOwner The activity which created this Alert method call.
     */
    public static void showInfoSaveSignedDocument(FragmentActivity activityOwner)
    {
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setTitle(R.string.info_title).setMessage(R.string.save_signeddoc_info)
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /**
     * This method shows a progress dialog, while the TAN is verified.
     * @param activityOwner The activity which created this Alert method call.
     */
    public static ProgressDialog showProgressVerifyTAN(FragmentActivity activityOwner)
    {
        // The caller gets the dialog back and must dismiss it when verification ends.
        return ProgressDialog.show(activityOwner, activityOwner.getString(R.string.please_wait), activityOwner.getString(R.string.tan_will_be_confirmed));
    }

    /**
     * This method shows a runtime alert window with a custom title and message. Usually shows a failure with further information.
     * @param activityOwner The activity which created this Alert method call.
     * @param title The custom title.
     * @param message The custom message.
     */
    public static void quickInfo(FragmentActivity activityOwner, String title, String message)
    {
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /**
     * This method produces an "are you sure"-alert window. It asks the user, if he really wants to save the provided number of documents.
     * @param activityOwner The activity which created this Alert method call.
     * @param okAction Positive action to perform, after the user replies with "yes".
     * @param cancelAction Negative action to perform, after the user replies with "no".
     * @param numberOfDownloads The number of documents to save / download.
     */
    public static void downloadAllowed(FragmentActivity activityOwner, ISimpleAction okAction, ISimpleAction cancelAction, int numberOfDownloads)
    {
        // Any count other than 1, including 0, uses the plural text. Cancelling runs neither
        // action.
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setMessage(numberOfDownloads != 1 ? R.string.save_docs_allowed : R.string.save_doc_allowed)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (okAction != null)
                            okAction.action();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (cancelAction != null)
                            cancelAction.action();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * This method produces an alert window which will be shown, if the user tries to exit the document saving page before all signed documents were saved.
     * @param activityOwner The activity which created this Alert method call.
     * @param okAction Positive action to perform, after the user replies with "continue to save the document".
     * @param cancelAction Negative action to perform, after the user replies with "exit the page without having saved the document".
     * @param numberOfDownloads The number of documents to save / download.
     */
    public static void downloadRequired(FragmentActivity activityOwner, ISimpleAction okAction, ISimpleAction cancelAction, int numberOfDownloads)
    {
        // Not cancelable, so the user has to pick save or cancel.
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setMessage(numberOfDownloads != 1 ? R.string.save_docs_required : R.string.save_doc_required)
                .setPositiveButton(R.string.save_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (okAction != null)
                            okAction.action();
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (cancelAction != null)
                            cancelAction.action();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Network error alert.
     * @param activityOwner The activity which created this Alert method call.
     * @param retryAction Positive action to perform, after the user replies with "retry".
     * @param cancelAction Negative action to perform, after the user replies with "cancel".
     */
    public static void showNetworkError(FragmentActivity activityOwner, ISimpleAction retryAction, ISimpleAction cancelAction)
    {
        // Not cancelable, so the dialog closes only by retry or cancel.
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setTitle(R.string.error_title)
                .setMessage(R.string.network_error_message)
                .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (retryAction != null)
                            retryAction.action();
                    }
                }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (cancelAction != null)
                            cancelAction.action();
                    }
                }).setCancelable(false).show();
    }


    /**
     * An information, that a document was not completely read.
     * @param activityOwner The activity which created this Alert method call.
     * @param documentTitle The title of the document, which was not completely read.
     */
    public static void showNotCompletelyReadDocumentInfo(FragmentActivity activityOwner, String documentTitle)
    {
        // The resource text must contain a format specifier to show the title. An extra argument
        // without one is ignored.
        String infoText = activityOwner.getString(R.string.document_not_completely_read);

        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
            .setTitle(R.string.info_title)
            .setMessage(String.format(infoText, documentTitle))
            .setPositiveButton(R.string.ok_button, null).show();
    }

    /**
     * User action is not completed information
     * @param activityOwner The activity which created this Alert method call.
     */
    public static void showUserActionNotFinished(FragmentActivity activityOwner)
    {
        // Not cancelable, and the button only closes the dialog.
        String infoText = activityOwner.getString(R.string.ds_user_action_is_open);

        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setMessage(infoText)
                .setPositiveButton(R.string.ok_button, null).setCancelable(false).show();
    }

    /**
     * User action is not completed information with callback action.
     * @param activityOwner The activity which created this Alert method call.
     * @param okAction Positive action to perform.
     */
    public static void showUserActionNotFinished(FragmentActivity activityOwner, ISimpleAction okAction)
    {
        String infoText = activityOwner.getString(R.string.ds_user_action_is_open);

        // Not cancelable, so okAction runs whenever the dialog is closed, unless it is null.
        new AlertDialog.Builder(activityOwner, R.style.AlertDialogTheme)
                .setMessage(infoText)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (okAction != null)
                            okAction.action();
                    }
                }).setCancelable(false).show();
    }
}
