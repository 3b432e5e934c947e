/*
 * Runs a manual test of appointment booking. The test button waits ten seconds and then fetches
 * appointment slots through ApiHelper, using the user action from the last verify result held in
 * the shared MainViewModel. A successful fetch either reveals a button that opens the selection
 * dialog or, after an unavailable slot, reopens the dialog at once. Choosing a slot starts a
 * confirm task, and a successful API result is then replaced by a mock outcome. The delay handler,
 * dialog, both tasks, the retry budget and the retry-info state live in fields that
 * cancelAppointmentHandling tears down together.
 */
package de.quavibex.mywebid.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.AppointmentSlot;
import de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult;
import de.quavibex.mywebid.AppointmentsDialog;
import de.quavibex.mywebid.DateUtil;
import de.quavibex.mywebid.EAppointShowRetryInfo;
import de.quavibex.mywebid.IAppointmentDialogAction;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.R;
import de.quavibex.mywebid.tasksnew.ApiHelper;
import de.quavibex.mywebid.tasksnew.AsyncTaskResult;
import de.quavibex.mywebid.tasksnew.EApiResult;
import de.quavibex.mywebid.tasksnew.IOnPostExecuteCallback;

public class TestAppointmentsFragment extends Fragment {

    private TextView infoText = null;
    private Button button = null;
    private MainViewModel mainViewModel = null;
    private Button buttonShowAppointmentSlots = null;
    /**
     * Number of extra fetch attempts after a failure, counted across a whole run.
     */
    private final int GETAPPOINT_RETRIES = 2; // max retries
    private AppointmentsDialog appointmentsDialog = null;
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<GetUserActionAppointmentSlotsResult>> getAppointmentSlotsTask = null; // AsyncTask for getting appointments
    private AsyncTask<UserActionInfo, Void, AsyncTaskResult<Void>> confirmAppointmentTask = null; // AsyncTask for confirming appointments
    /**
     * Shared by every fetch in one run, including the refetch after an unavailable slot; only
     * doTest restores it to GETAPPOINT_RETRIES.
     */
    private int retriesLeft = GETAPPOINT_RETRIES;
    private Handler getAppointmentsHandler = null; // Handler to delay AsyncTasks to get AppointmentSlots
    private GetUserActionAppointmentSlotsResult getUserActionAppointmentSlotsResult = null; // result of appointmentslots from last getAppointmentsSlotTask
    /**
     * NONE marks the timed fetch, whose success only reveals the show button; any other value
     * makes a successful fetch open the dialog directly with that retry info.
     */
    private EAppointShowRetryInfo retryInfoState = EAppointShowRetryInfo.NONE;

    /**
     * Static, so the mock sequence is shared by all instances and survives recreating the
     * fragment; the show-slots button resets it to zero.
     */
    private static int mockCount = 0;

    public TestAppointmentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment reads the same verify result and SDK object as
        // the rest of the activity.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.frag_test_appointments, container, false);
        button = fragmentLayout.findViewById(R.id.buttonDialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doTest();
            }
        });
        buttonShowAppointmentSlots = fragmentLayout.findViewById(R.id.buttonShowAppointmentSlots);
        buttonShowAppointmentSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mockCount = 0; // nur für Entwicklungstest
                showAppointmentsDialog();
            }
        });

        infoText = fragmentLayout.findViewById(R.id.textViewInfo);
        // The view model must already hold the last verify result here; without appointment info
        // the test button is disabled, so no run can start from this screen.
        if (mainViewModel.getLastVerifyActionIdInternalResult().getInternalConfiguration().getAppointmentInfo() == null) {
            infoText.setText("no appointments");
            button.setEnabled(false);
        } else {
            infoText.setText("appointments active");
        }

        return fragmentLayout;
    }

    private void doTest() {
        /**
         * startet handler um getAppointmentSlots nach 10 Sekunden zu starten
         * Button bleibt disabled bis alles abgeschlossen ist
         * */
        button.setEnabled(false);
        // Each run starts with a full retry budget, because the refetch after an unavailable slot
        // does not reset it.
        retriesLeft = GETAPPOINT_RETRIES;
        // 10000 ms, so the fetch starts ten seconds after the click.
        getAppointmentSlotsAfter(10000);
    }

    /**
     * Schedules a full teardown after delay milliseconds and re-enables the test button, ending a
     * run whatever step it has reached.
     */
    private void killAppointmentHandlingAfter(int delay) {
        /**
         * TEST: alles von App vorgang ESC durch handler
         * */
        Handler handler = new Handler();
        // A fresh local Handler is used, so cancelAppointmentHandling cannot remove this pending
        // teardown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelAppointmentHandling();
                button.setEnabled(true);
            }
        }, delay);
    }

    /**
     * Logs, under the tag status, whether the delay handler, the dialog and both tasks exist and
     * what state they are in, and is called before and after teardown.
     */
    private void dumpAppointmentHandlingStatus(String callingFunction) {
        Log.d("status", "---" + callingFunction + " ---");
        String text;
        text = "getAppointmentsHandler ";
        if(getAppointmentsHandler == null)
            text += "null";
        else
            text += "run= " + getAppointmentsHandler.hasMessages(0); // 0 = message what
        Log.d("status", text);

        text = "appointmentsDialog ";
        if(appointmentsDialog == null)
            text += "null";
        else
            text += "showing= " + appointmentsDialog.isShowing();
        Log.d("status", text);

        text = "getAppointmentSlotsTask ";
        if(getAppointmentSlotsTask == null)
            text += "null";
        else
            text += "status= " + getAppointmentSlotsTask.getStatus();
        Log.d("status", text);

        text = "confirmAppointmentTask ";
        if(confirmAppointmentTask == null)
            text += "null";
        else
            text += "status= " + confirmAppointmentTask.getStatus();
        Log.d("status", text);

    }

    private void getAppointmentSlotsAfter(int delay) {
        // The field is replaced, so cancelAppointmentHandling can only remove the most recently
        // scheduled fetch; the runnable runs on the thread that created the handler.
        getAppointmentsHandler = new Handler();
        getAppointmentsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting here marks this as the timed fetch, so its success reveals the show
                // button instead of opening the dialog.
                retryInfoState = EAppointShowRetryInfo.NONE;
                getAppointmentSlots();
            }
        }, delay);
    }

    /**
     * brich komplettes appointmenthandling ab
     */
    private void cancelAppointmentHandling() {
        dumpAppointmentHandlingStatus("cancelAppointmentHandling start");
        if (getAppointmentsHandler != null) {
            // A null token removes every pending callback and message of this handler.
            getAppointmentsHandler.removeCallbacksAndMessages(null);
            getAppointmentsHandler = null;
        }
        // A dialog that exists but is not showing stays in the field, and the next
        // showAppointmentsDialog rebinds it.
        if (appointmentsDialog != null && appointmentsDialog.isShowing()) {
            appointmentsDialog.dismiss();
            appointmentsDialog = null;
        }
        if(getAppointmentSlotsTask != null) {
            // cancel(true) may interrupt a task that is still running; a finished task is only
            // dropped.
            if (getAppointmentSlotsTask.getStatus() != AsyncTask.Status.FINISHED)
                getAppointmentSlotsTask.cancel(true);
            getAppointmentSlotsTask = null;
        }

        if (confirmAppointmentTask != null) {
            if (confirmAppointmentTask.getStatus() != AsyncTask.Status.FINISHED)
                confirmAppointmentTask.cancel(true);
            confirmAppointmentTask = null;
        }
        dumpAppointmentHandlingStatus("cancelAppointmentHandling stop");
    }

    private void getAppointmentSlots() {
        // start AsyncTask
        UserActionInfo userActionInfo = mainViewModel.getLastVerifyActionIdInternalResult().getUserAction();

        // The returned task is stored so that teardown and the status dump can reach it.
        getAppointmentSlotsTask = ApiHelper.getAppointmentSlotsInTask(
                mainViewModel.getWebIdMobileAppInternalSdk(),
                userActionInfo,
                new IOnPostExecuteCallback<AsyncTaskResult<GetUserActionAppointmentSlotsResult>>() {
                    @Override
                    public void onPostExecute(AsyncTaskResult<GetUserActionAppointmentSlotsResult> result) {
                        if(result.getApiResult() == EApiResult.SUCCESS) {
                            // A success with no result or an empty slot list changes nothing on
                            // screen.
                            if (result.getResult() != null) {
                                getUserActionAppointmentSlotsResult = result.getResult();
                                if (getUserActionAppointmentSlotsResult.getAppointmentSlots().size() > 0) {
                                    // After a confirmation failed as not available, the dialog
                                    // reopens at once with the fresh slots; otherwise the user
                                    // opens it with the show button.
                                    if(retryInfoState == EAppointShowRetryInfo.NONE)
                                        buttonShowAppointmentSlots.setVisibility(View.VISIBLE);
                                    else
                                        showAppointmentsDialog();
                                }
                            }
                        } else {
                            // A failure is retried while the budget lasts; then the run ends as
                            // the kill handler ends it, and the error is shown.
                            if(retriesLeft > 0) {
                                // The retry starts at once with no delay. With a budget of 2, the
                                // first two failures are retried and the third gives up.
                                retriesLeft--;
                                getAppointmentSlots();
                            } else {
                                cancelAppointmentHandling();
                                button.setEnabled(true);
                                infoText.setText(result.getApiResult().getMessageID());
                            }
                        }
                    }
                });
    }
    /**
     * One dialog is reused: the first call builds it from the last fetch result, later calls
     * rebind the new slots, and both then show the selection view with the current retry info.
     */
    private void showAppointmentsDialog() {
        if (appointmentsDialog == null) {
            appointmentsDialog = new AppointmentsDialog(getContext(), getUserActionAppointmentSlotsResult);
        } else {
            appointmentsDialog.bindAppointmentSlots(getContext(), getUserActionAppointmentSlotsResult);
        }

        if(appointmentsDialog != null) {
            appointmentsDialog.showSelectAppointment(actionSelectAppointment, retryInfoState);
        }
    }

    /**
     * Handles the answer from the selection view. Confirmed starts confirming the chosen slot;
     * otherwise the dialog is dismissed and forgotten, so the next show builds a new one.
     */
    private IAppointmentDialogAction actionSelectAppointment = new IAppointmentDialogAction() {
        @Override
        public void execute(boolean confirmed) {
            // Teardown may already have cleared the field.
            if (appointmentsDialog == null)
                return;

            if (confirmed) {
                // hole sich selectedslot aus dialog
                AppointmentSlot appointmentSlot = appointmentsDialog.getSelectedAppointment();
                // With no slot selected nothing happens, and the dialog stays open.
                if (appointmentSlot != null) {
                    // dialog wird erst geschlossen, wenn confirm erfolgreich war
                    appointmentsDialog.showWait(null); // Fortschrittsanzeige
                    // The chosen time is shown before the confirmation result arrives.
                    infoText.setText(DateUtil.convToStringWithNormalizedDay(appointmentSlot.getTime()));
                    confirmAppointment(appointmentSlot);
                }
            } else {
                // dialog schließen
                appointmentsDialog.dismiss();
                appointmentsDialog = null;
            }
        }
    };


    private void confirmAppointment(AppointmentSlot appointmentSlot) {
        UserActionInfo userActionInfo = mainViewModel.getLastVerifyActionIdInternalResult().getUserAction();

        // Only a successful API result continues, and then into the mock outcome; not available
        // leads to a refetch, and any other result offers the same slots again.
        confirmAppointmentTask = ApiHelper.confirmAppointmentInTask(
                mainViewModel.getWebIdMobileAppInternalSdk(),
                userActionInfo,
                appointmentSlot,
                new IOnPostExecuteCallback<AsyncTaskResult<Void>>() {
                    @Override
                    public void onPostExecute(AsyncTaskResult<Void> result) {
                        if (result.getApiResult() == EApiResult.SUCCESS) {
                            mockConfirmAppointment();
                        } else if (result.getApiResult() == EApiResult.APPOINTMENT_NOT_AVAILABLE) {
                            confirmAppointmentFailed(false);
                        } else {
                            confirmAppointmentFailed(true);
                        }
                    }
                });
    }

    /**
     * Mock für Testzwecke
     * */
    private void mockConfirmAppointment() {
        // The counter runs from the last reset: confirmation 1 gives a technical error (1 is
        // divisible by neither 3 nor 2), 2 gives not available, 3 succeeds, 4 gives not available,
        // 5 a technical error and 6 succeeds.
        mockCount++;
        Handler handler = new Handler();
        // The outcome arrives after 5000 ms on a local Handler, so teardown does not cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mockCount % 3 == 0) // success
                    confirmAppointmentSuccess();
                else if(mockCount % 2 == 0) // notavailable
                    confirmAppointmentFailed(false);
                else // technical error
                    confirmAppointmentFailed(true);
            }
        }, 5000);
    }

    private void confirmAppointmentSuccess() {
        if (appointmentsDialog != null) {
            // The dialog switches to its success view, and closing that view runs
            // actionConfirmSuccess.
            appointmentsDialog.showConfirmationSuccess(actionConfirmSuccess);
        }
    }

    /**
     * Dismisses the dialog but keeps the reference, so a later show rebinds this instance, and
     * then ends the run.
     */
    private IAppointmentDialogAction actionConfirmSuccess = new IAppointmentDialogAction() {
        @Override
        public void execute(boolean confirmed) {
            if (appointmentsDialog != null) {
                appointmentsDialog.dismiss();
            }
            confirmAppointmentFinished();
        }
    };

    private void confirmAppointmentFailed(boolean technicalError) {
        // The dialog is neither rebuilt nor refetched, and retryInfoState is left as it is.
        if (technicalError) { // nur technischer Fehler, nochmal zurück, gleichen slot nochmal anbieten
            if (appointmentsDialog != null) {
                appointmentsDialog.showSelectAppointment(actionSelectAppointment, EAppointShowRetryInfo.FAILED_TECHNICAL);
            }
        } else { // Termin nicht verfügbar, neue AppointmentSlots holen und ggfs neuen SelectDialog anzeigen
            // Setting the state before fetching makes the fetch callback reopen the dialog instead
            // of revealing the show button; the refetch draws on whatever retry budget this run
            // has left.
            retryInfoState = EAppointShowRetryInfo.FAILED_APPOINTMENT_NOT_AVAILABLE;
            getAppointmentSlots();
        }
    }

    private void confirmAppointmentFinished() {
        // The test button is re-enabled here, by the kill handler and when the slot fetch gives up.
        button.setEnabled(true);
        // Hiding the show button means slots can be reopened from here only after a new run
        // fetches them again.
        buttonShowAppointmentSlots.setVisibility(View.INVISIBLE);
    }
}
