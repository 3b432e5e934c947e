/*
 * Wraps AlertDialog.Builder so a dialog is only built for an activity that exists and is not
 * finishing. The check happens once, in the constructor. After a failed check, every setter is a
 * no-op that still returns this so call chains stay intact, and create and show return null.
 */
package de.quavibex.mywebid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class OurAlertDialogBuilder {

  private AlertDialog.Builder builder = null;
  /**
   * Fixed at construction. If the activity starts finishing later, calls still reach the builder.
   */
  private boolean isActivityUseable = false;

  public OurAlertDialogBuilder(Activity activity, int theme) {
    // When this is false the builder stays null, which is why every method tests the flag before
    // using it.
    isActivityUseable = activity != null && !activity.isFinishing();
    if (!isActivityUseable) return;
    builder = new AlertDialog.Builder(activity, theme);
  }

  public OurAlertDialogBuilder setTitle(int resId) {
    if (!isActivityUseable) return this;
    builder.setTitle(resId);
    return this;
  }

  public OurAlertDialogBuilder setTitle(CharSequence title) {
    if (!isActivityUseable) return this;
    builder.setTitle(title);
    return this;
  }

  public OurAlertDialogBuilder setMessage(int resId) {
    if (!isActivityUseable) return this;
    builder.setMessage(resId);
    return this;
  }

  public OurAlertDialogBuilder setMessage(CharSequence message) {
    if (!isActivityUseable) return this;
    builder.setMessage(message);
    return this;
  }

  public OurAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
    if (!isActivityUseable) return this;
    builder.setPositiveButton(textId, listener);
    return this;
  }

  public OurAlertDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
    if (!isActivityUseable) return this;
    builder.setPositiveButton(text, listener);
    return this;
  }

  public OurAlertDialogBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
    if (!isActivityUseable) return this;
    builder.setNegativeButton(textId, listener);
    return this;
  }

  public OurAlertDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
    if (!isActivityUseable) return this;
    builder.setNegativeButton(text, listener);
    return this;
  }

  public OurAlertDialogBuilder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
    if (!isActivityUseable) return this;
    builder.setNeutralButton(textId, listener);
    return this;
  }

  public OurAlertDialogBuilder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
    if (!isActivityUseable) return this;
    builder.setNeutralButton(text, listener);
    return this;
  }

  public OurAlertDialogBuilder setCancelable(boolean cancelable) {
    if (!isActivityUseable) return this;
    builder.setCancelable(cancelable);
    return this;
  }

  /**
   * Returns null when the activity was unusable at construction, so callers keeping the dialog
   * must check for null.
   */
  public AlertDialog create() {
    if (!isActivityUseable) return null;
    return builder.create();
  }

  /**
   * Builds and displays the dialog in one step, with the same null result when the activity was
   * unusable.
   */
  public AlertDialog show() {
    if (!isActivityUseable) return null;
    return builder.show();
  }
}
