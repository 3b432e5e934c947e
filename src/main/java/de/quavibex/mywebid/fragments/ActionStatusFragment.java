/*
 * Shows a rotating progress image while it repeatedly asks the SDK for the status of the current
 * user action, then moves to a result screen picked from the ident and QES states. onStart resets
 * the elapsed-time clock and calls doPolling, which starts an asynchronous status request. Its
 * callback either navigates away, shows an error dialog, or calls checkPolling, which schedules
 * the next doPolling 8 seconds later while under 5 minutes have passed and otherwise shows a
 * timeout dialog. onStop calls cancelPolling, so requests run only while the fragment is started,
 * and back or home presses go through a confirmation dialog.
 */
package de.quavibex.mywebid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.EUserActionTanState;
import de.evvono.mobile_app.sdk.domain.EUserActionType;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.internal.EFirstIdentTanMode;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.quavibex.mywebid.ElapsedTime;
import de.quavibex.mywebid.ISystemBackButtonPressedListener;
import de.quavibex.mywebid.ImageRotator;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.tasksnew.ApiHelper;
import de.quavibex.mywebid.tasksnew.AsyncTaskResult;
import de.quavibex.mywebid.tasksnew.EApiResult;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;
import de.quavibex.mywebid.tasksnew.IOnPostExecuteCallback;

public class ActionStatusFragment extends Fragment implements ISystemBackButtonPressedListener {
    private final static String TAG = "ActionStatusFragment";

    private ImageView progressImage;
    private Toolbar toolbar;
    private final Handler handler = new Handler();
    private AlertDialog backNavigationDialog = null;
    /**
     * The running status request, kept so that cancelPolling can cancel it; each doPolling call
     * replaces it.
     */
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<GetUserActionStatusResult>> myTask = null;
    private MainViewModel mainViewModel = null;
    private NavHelper navHelper;
    /**
     * Measures the current polling window; it is reset in onStart and by the timeout dialog's
     * retry, and checkPolling compares it against 5 minutes.
     */
    private ElapsedTime elapsedTime = new ElapsedTime();
    private ImageRotator imageRotator = null;
    /**
     * Set by checkPolling for the delayed next request; cancelPolling removes the runnable and
     * nulls it, so a second cancel call skips that part.
     */
    private Handler pollingHandler = null;
    private Runnable pollingRunnable = null;
    /**
     * Kept so that showBackNavigationDialog can refuse to open on top of the timeout dialog.
     */
    private AlertDialog pollingMessageDialog = null;

    public ActionStatusFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this returns the same view model instance that supplies the
        // raw action id, the last verify result and the SDK object.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        navHelper = new NavHelper(this);
        View view = inflater.inflate(R.layout.frag_action_status, container, false);
        progressImage = view.findViewById(R.id.progressImage);
        toolbar = view.findViewById(R.id.actionStatusToolbar);

        String rawActionId = mainViewModel.getRawActionId();
        // The title shows the raw id with its environment prefix removed, while the environment
        // itself is derived from the raw id with the prefix still in place.
        String actionId = EWebIDEnv.removePrefixFromActionId(rawActionId);

        toolbar.setTitle(
                getString(R.string.toolbar_action_id, actionId));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called; the former clears
        // the toolbar menu, which leaves only the home button to act on.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).addSystemBackButtonPressedListener("ActionStatusFragment", this);

        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(rawActionId);
        if(env != EWebIDEnv.PRODUCTION) {
            toolbar.setSubtitle(env.getName());
        }

        // The rotation step is read as a float through TypedValue, and the delay between steps
        // comes from an integer resource.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.progress_rotation, typedValue, true);
        imageRotator = new ImageRotator(progressImage, typedValue.getFloat(), getResources().getInteger(R.integer.progress_delay));
        imageRotator.start();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment becomes started, a fresh 5-minute window opens and a request goes
        // out at once, without waiting 8 seconds.
        elapsedTime.reset();
        doPolling();
    }

    private String getStringFromResourcesByName (String name) {
        String packageName = getActivity().getPackageName();
        int resourceId = getResources().getIdentifier(name, "string", packageName);
        return getString(resourceId);
    }


    private void doPolling() {
        VerifyActionIdInternalResult verifyActionIdInternalResult = mainViewModel.getLastVerifyActionIdInternalResult();
        IWebIdMobileAppInternalSdk webIdMobileAppInternalSdk = mainViewModel.getWebIdMobileAppInternalSdk();

        // Without the SDK object no request can be made, so the only button leads back up and no
        // polling is scheduled.
        if (webIdMobileAppInternalSdk == null) {
            // no valid verifyActionId result was found
            new OurAlertDialogBuilder(getActivity(),R.style.AlertDialogTheme)
                    .setTitle(R.string.no_verify_result_status_title)
                    .setMessage(R.string.no_verify_result_status_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navHelper.navigateUp();
                        }
                    })
                    .show();
            return;
        }

        // The request uses the user action from the last verify result; the callback below handles
        // the finished task.
        myTask = ApiHelper.getUserActionStatusInTask(webIdMobileAppInternalSdk,
                verifyActionIdInternalResult.getUserAction(),
                new IOnPostExecuteCallback<AsyncTaskResult<GetUserActionStatusResult>>() {
                    @Override
                    public void onPostExecute(AsyncTaskResult<GetUserActionStatusResult> taskResult) {
                        GetUserActionStatusResult result = taskResult.getResult();

                        EApiResult apiResult = taskResult.getApiResult();
                        FragmentActivity activity = getActivity();

                        // On any failure no further request is scheduled here; for errors other
                        // than IO the OK button only restarts the rotation, so polling stays
                        // stopped until onStart runs again.
                        if (apiResult != EApiResult.SUCCESS) {

                            imageRotator.stop();


                            // A null activity means the fragment is detached, so no dialog is
                            // shown and polling simply ends.
                            if (activity == null) return;
                            // The network error dialog cannot be cancelled. Retry sends a request
                            // at once without resetting the elapsed time, after cancelling polling
                            // that onStart began meanwhile.
                            if(apiResult == EApiResult.IO_FAILURE) {
                                new OurAlertDialogBuilder(getActivity(),R.style.AlertDialogTheme)
                                        .setTitle(R.string.error_title)
                                        .setMessage(R.string.network_error_message)
                                        .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                cancelPolling();
                                                doPolling();
                                                imageRotator.start();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();

                            } else {
                                // The dialog text comes from the message id carried by the failed
                                // result.
                                new OurAlertDialogBuilder(getActivity(),R.style.AlertDialogTheme)
                                        .setTitle(R.string.error_title)
                                        .setMessage(apiResult.getMessageID())
                                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                imageRotator.start();
                                            }
                                        })
                                        .show();
                            }

                            return;
                        }

                        UserActionStatus uas = result.getUserActionStatus();
                        // The status is stored in the view model before any of the branches below
                        // navigate away.
                        mainViewModel.setLastUserActionStatus(uas);

                        EUserActionIdentState eUserActionIdentState = uas.getIdentState();
                        EUserActionQesState eUserActionQesState = uas.getQesState();
                        EUserActionType eUserActionType = verifyActionIdInternalResult.getUserAction().getType();

                        // These three flags feed only the TAN-skipped branch, which sends the user
                        // back with an info message while the first ident TAN is skipped, not yet
                        // verified and the ident state is still open.
                        boolean isFirstIdentTanSkipped = (verifyActionIdInternalResult.getInternalConfiguration().getFirstIdentTanMode() == EFirstIdentTanMode.TAN_SKIPPED);
                        boolean isIdentTanVerified = (uas.getIdentTanState() == EUserActionTanState.SET_AND_VERIFIED);
                        boolean isFinalIdentState = (eUserActionIdentState == EUserActionIdentState.SUCCESSFUL || eUserActionIdentState == EUserActionIdentState.UNSUCCESSFUL);

                        // Expired is checked before cancelled, so a status with ident CANCELED and
                        // QES EXPIRED leads to the expired screen.
                        if (eUserActionIdentState == EUserActionIdentState.EXPIRED ||
                                eUserActionQesState == EUserActionQesState.EXPIRED) {

                            // Expired
                            navHelper.navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentExpired);
                            return;


                        } else if (eUserActionIdentState == EUserActionIdentState.CANCELED ||
                                eUserActionQesState == EUserActionQesState.CANCELED) {

                            // Cancelled
                            navHelper.navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentCancelled);
                            return;


                        } else if (isFirstIdentTanSkipped && !isIdentTanVerified && !isFinalIdentState) {
                            // getString needs an attached fragment; when the activity is gone the
                            // message is not set, but navigateUp still runs.
                            if (activity != null) {
                                mainViewModel.setLocalizedVideoCallInfoMessage(getString(R.string.video_call_info_no_tan_entered));
                            }

                            navHelper.navigateUp();
                            return;


                        } else if (eUserActionIdentState == EUserActionIdentState.SUCCESSFUL) {

                            // For SIG actions a NOT_APPLICABLE QES state matches no navigation and
                            // falls through to checkPolling, so polling continues.
                            if (eUserActionType == EUserActionType.SIG) {
                                if (eUserActionQesState == EUserActionQesState.NOT_APPLICABLE) {
                                } else if (eUserActionQesState == EUserActionQesState.SUCCESSFUL) {
                                    // Signature successfully filled

                                    navHelper.navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentSigRedirect);
                                    return;


                                } else if (eUserActionQesState == EUserActionQesState.DOCUMENT_MISSING) {
                                    // Signature Document missing

                                    navHelper.navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentStartSigNoDoc);
                                    return;


                                } else {
                                    // any other QES state => Signature started

                                    navHelper.navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentStartSig);
                                    return;


                                }
                            } else if (eUserActionType == EUserActionType.CERT) {
                                // For CERT actions only DOCUMENT_MISSING or PENDING navigate; any
                                // other QES state falls through to checkPolling.
                                if (eUserActionQesState == EUserActionQesState.DOCUMENT_MISSING || eUserActionQesState == EUserActionQesState.PENDING) {

                                    navHelper .navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_startCertFragment);
                                    return;


                                }
                            } else {
                                // => only IDENT is required => display either "Success (standard)" or "Success (customized)" screen
                                // depending on the existence of a post process continue link
                                if (uas.getIdentPostProcessContinueLink() != null) {

                                    navHelper.navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentSuccessCustomized);
                                    return;


                                } else {

                                    navHelper .navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentSuccessStandard);
                                    return;


                                }
                            }
                        } else if (eUserActionIdentState == EUserActionIdentState.UNSUCCESSFUL) {
                            // Declined
                            navHelper.navigateFromHere(() ->  R.id.action_fragmentActionStatus_to_fragmentDecline);
                            return;

                        }

                        // Reached for ident states that are not final yet and for the SIG and CERT
                        // combinations above that do not navigate.
                        checkPolling();
                    }
                });
    }

    private boolean backNavigationDialogIsShowing() {
        return backNavigationDialog != null && backNavigationDialog.isShowing();
    }

    private boolean pollingMessageDialogIsShowing() {
        return pollingMessageDialog != null && pollingMessageDialog.isShowing();
    }

    private void checkPolling() {
        // 8000 ms is the pause between one answer and the next request; 5 is the window length in
        // minutes.
        final int pollingDelta = 8000;
        final int elapsedTimeLimit = 5;

        if(elapsedTime.getElapsedTimeAsMinutes() < elapsedTimeLimit) {
            // A new Handler is created on each call, tied to the looper of the calling thread, and
            // it replaces the one cancelPolling will later use.
            pollingHandler = new Handler();
            pollingRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "doPolling restart");
                    doPolling();
                }
            };
            pollingHandler.postDelayed(pollingRunnable, pollingDelta);

        } else {
            // An open back dialog is closed so the timeout dialog stands alone; the rotation stops
            // until the user retries.
            if(backNavigationDialogIsShowing()) backNavigationDialog.dismiss();
            Log.d(TAG, "doPolling time over");
            imageRotator.stop();

            pollingMessageDialog = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(R.string.getaction_status_polling_timeout_title)
                    .setMessage(R.string.getaction_status_polling_timeout_message)
                    .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry starts a fresh window. Its first request goes out after 8
                            // seconds, not at once. Polling that onStart began meanwhile is
                            // cancelled first, so only one loop runs.
                            imageRotator.start();
                            elapsedTime.reset();
                            cancelPolling();
                            checkPolling();
                        }
                    })
                    .setCancelable(false).create();

            if(pollingMessageDialog == null) return;  // safety first
            pollingMessageDialog.setCanceledOnTouchOutside(false);
            pollingMessageDialog.show();
        }
    }

    private void cancelPolling() {
       // Both the waiting runnable and an unfinished request are stopped, so no stale callback can
       // start another loop.
       if(pollingHandler != null && pollingRunnable != null) {
            pollingHandler.removeCallbacks(pollingRunnable);
            pollingRunnable = null;
        }

        if(myTask != null && myTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling with true may interrupt the running request; a task that already finished
            // is left as it is.
            myTask.cancel(true);
            myTask = null;
        }
    }

    private void showBackNavigationDialog() {
        // The rotation stops even when the method then returns early because the timeout dialog is
        // showing.
        imageRotator.stop();
        if(pollingMessageDialogIsShowing()) return;

        // Polling is not paused while this dialog is open, so a status result can still navigate
        // away under it.
        backNavigationDialog = new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.verify_action_id_back_navigation_title)
                .setMessage(R.string.verify_action_id_back_navigation_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears any info message that the TAN-skipped branch may have set before
                        // leaving the screen.
                        mainViewModel.setLocalizedVideoCallInfoMessage(null);
                        navHelper.navigateUp();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imageRotator.start();
                    }
                })
                .setCancelable(false).create();

        if(backNavigationDialog == null) return;  // safety first
        backNavigationDialog.setCanceledOnTouchOutside(false);
        backNavigationDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        showBackNavigationDialog();
        // Always returns true, reporting the press as handled after the dialog is shown.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing here removes any items every time the menu is prepared.
        toolbar.getMenu().clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if ( id == android.R.id.home ) {
            showBackNavigationDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: stopping the pending runnable and the request here keeps polling
        // from running while the fragment is not started.
        cancelPolling();
    }

    @Override
    public void onDestroyView() {
        imageRotator.stop();

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Uses the same key that onCreateView registered with.
            mainActivity.removeSystemBackButtonPressedListener("ActionStatusFragment");
        }

        super.onDestroyView();

    }

}
