/*
 * A dialog, not cancelable, that lets the user book one of a list of appointment slots. The
 * constructor turns the slots into a spinner adapter; showSelectAppointment, showWait and
 * showConfirmationSuccess each swap the content layout through switchLayout, which finds the views
 * again, reattaches the shared button listeners and stores the action the buttons report to. The
 * positive button stores the spinner's choice before calling the action, which
 * getSelectedAppointment then returns. A retry notice can appear on the select layout and is
 * hidden again by a delayed Handler task.
 */
package de.quavibex.mywebid;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import de.evvono.mobile_app.sdk.internal.GetUserActionAppointmentSlotsResult;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

public class AppointmentsDialog extends Dialog
{
    private IAppointmentDialogAction action = null;
    private MaterialButton buttonPositive;
    private MaterialButton buttonNegative;
    private Spinner spinner = null;
    private TextView retryInfo = null;
    private ImageView warningIcon = null;

    private ArrayAdapter<AppointmentSpinnerItem> adapter = null;
    private String retryMessageTechnicalFailure = "";
    private String retryMessageAppointmentNotAvailable = "";
    /**
     * Package-visible; kept across layout switches so the select layout can show the earlier
     * choice again.
     */
    AppointmentSpinnerItem selectedAppointment = null;

    /**
     * Hides the retry notice after its delay; its pending tasks are cleared on dismiss and on
     * either button.
     */
    private Handler retryVisibilityHandler = null;


    public AppointmentsDialog(Context context, GetUserActionAppointmentSlotsResult getUserActionAppointmentSlotsResult)
    {
        super(context);
        super.setCancelable(false);
        // The adapter is built here so it exists before any layout attaches it to the spinner.
        bindAppointmentSlots(context, getUserActionAppointmentSlotsResult);
        retryMessageTechnicalFailure = context.getString(R.string.appoint_book_failed_technical_message);
        retryMessageAppointmentNotAvailable = context.getString(R.string.appoint_book_failed_not_avail_message);
    }

    /**
     * Rebuilds the adapter from the slots; a spinner only receives the new adapter at the next
     * layout switch.
     */
    public void bindAppointmentSlots(Context context, GetUserActionAppointmentSlotsResult getUserActionAppointmentSlotsResult)
    {
        List<AppointmentSpinnerItem> list = new ArrayList<AppointmentSpinnerItem>();

        for (de.evvono.mobile_app.sdk.internal.AppointmentSlot slot :getUserActionAppointmentSlotsResult.getAppointmentSlots()) {
            list.add(
                    new AppointmentSpinnerItem(slot));
        }

        adapter = new ArrayAdapter<>(context, R.layout.appoint_spinner_style, list);
    }

    @Override
    public void dismiss() {
        shutdownHandler();
        super.dismiss();
    }

    private void shutdownHandler() {
        if (retryVisibilityHandler != null) {
            // A null token removes every pending callback and message, including the delayed hide.
            retryVisibilityHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setRetryInfoVisibility(int visibility) {
        // Views are null before the first layout or when the current layout lacks them.
        if (retryInfo == null)
        {
            return;
        }
        retryInfo.setVisibility(visibility);
    }

    private void setWarningIconVisibility(int visibility) {
        if (warningIcon == null) {
            return;
        }
        warningIcon.setVisibility(visibility);
    }

    public void showSelectAppointment(IAppointmentDialogAction action, EAppointShowRetryInfo retryInfoEnum) {
        switchLayout(R.layout.appoint_select, action);

        // NONE hides the notice; the other values show their message for their own duration, e.g.
        // FAILED_TECHNICAL for 7000 ms.
        boolean setVisible = retryInfoEnum != EAppointShowRetryInfo.NONE;

        if (setVisible) {
            if (this.retryInfo != null) {

                if (retryInfoEnum == EAppointShowRetryInfo.FAILED_TECHNICAL) {
                    retryInfo.setText(retryMessageTechnicalFailure);
                } else {
                    retryInfo.setText(retryMessageAppointmentNotAvailable);
                }

                setWarningIconVisibility(View.VISIBLE);
                setRetryInfoVisibility(View.VISIBLE);

            // The timer starts only when the layout has a retry text view.
            retryVisibilityHandler = new Handler();
            retryVisibilityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWarningIconVisibility(View.INVISIBLE);
                    setRetryInfoVisibility(View.INVISIBLE);
                }
                }, retryInfoEnum.getShowMilliseconds());
            }
        }
        else {
            setWarningIconVisibility(View.INVISIBLE);
            setRetryInfoVisibility(View.INVISIBLE);
        }
    }

    public void showWait(IAppointmentDialogAction action) {
        switchLayout(R.layout.appoint_wait, action);
    }

    public void showConfirmationSuccess(IAppointmentDialogAction action) {
        switchLayout(R.layout.appoint_success, action);
    }

    public de.evvono.mobile_app.sdk.internal.AppointmentSlot getSelectedAppointment() {
        return selectedAppointment == null ? null : selectedAppointment.getAppointmentSlot();
    }

    /**
     * Switches the layout of the dialog and updates relevant buttons
     * and its corresponding onClickListeners
     * @param layoutId id of the layout
     */
    private void switchLayout(int layoutId, IAppointmentDialogAction action)
    {
        // Replacing the content view makes earlier view references stale, so each one is looked up
        // again; a lookup gives null when the new layout has no such id.
        setContentView(layoutId);

        buttonPositive = findViewById(R.id.buttonPositive);
        buttonNegative = findViewById(R.id.buttonNegative);
        spinner = findViewById(R.id.spinner1);
        retryInfo = findViewById(R.id.retryInfo);
        warningIcon = findViewById(R.id.warningIcon);

        if (buttonPositive != null) {
            buttonPositive.setOnClickListener(this.clickButtonPositive);
        }

        if (buttonNegative != null) {
            buttonNegative.setOnClickListener(this.clickButtonNegative);
        }

        if (spinner != null) {
            spinner.setAdapter(adapter);
            if (selectedAppointment != null) {
                // getPosition matches the stored item by identity, since the item class does not
                // override equals, so the earlier choice is found while this adapter holds that
                // same object.
                spinner.setSelection(
                        adapter.getPosition(
                                selectedAppointment
                        )
                );
            }
        }

        this.action = action;
        // The first switch also shows the dialog; later switches only change its content.
        if (isShowing() == false) {
            show();
        }
    }


    private View.OnClickListener clickButtonPositive = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            shutdownHandler();

            if (action != null) {
                if (spinner != null) {
                    // Captured before the action runs so the action can read it through
                    // getSelectedAppointment.
                    selectedAppointment = (AppointmentSpinnerItem) spinner.getSelectedItem();
                }


                action.execute(true);
            } else {
                // Without an action, the button just closes the dialog.
                dismiss();
            }
        }
    };



    private View.OnClickListener clickButtonNegative = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            shutdownHandler();

            if (action != null) {
                action.execute(false);
            } else {
                dismiss();
            }
        }
    };

    private class AppointmentSpinnerItem {
        de.evvono.mobile_app.sdk.internal.AppointmentSlot appointmentSlot;

        AppointmentSpinnerItem(de.evvono.mobile_app.sdk.internal.AppointmentSlot appointmentSlot) {
            this.appointmentSlot = appointmentSlot;
        }

        public de.evvono.mobile_app.sdk.internal.AppointmentSlot getAppointmentSlot() {
            return appointmentSlot;
        }

        @Override
        public String toString() {
            // Shows the slot in the device's current offset, e.g. 10:00 at offset zero reads 12:00
            // at offset +02:00, with today or tomorrow put in for the day; the ArrayAdapter
            // displays this text.
            return (DateUtil.convToStringWithNormalizedDay(
                    appointmentSlot.getTime().withOffsetSameInstant(OffsetDateTime.now().getOffset())
                    )
            );
        }
    }
}
