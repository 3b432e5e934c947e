/*
 * Called by AppointmentsDialog: true for the positive button, false for the negative.
 */
package de.quavibex.mywebid;

public interface IAppointmentDialogAction
{
    void execute(boolean confirmed);
}
