/*
 * Shows the retry screen after a failed portrait shot and offers two ways on: retry the shot, or
 * start over with new document photos. Retry goes to the liveness start screen or the plain
 * portrait start screen, depending on the view model. The new-photos button is shown only when
 * rescans are allowed, the portrait comes from the document and at least two portrait attempts
 * have failed; it resets the flow through CurrentStepHandler. This fragment is passed to that
 * handler as its IIdentScanFinish, and each finish method just forwards to the host activity.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.ident_scan.plugin.CurrentStepHandler;
import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ui_kit_components.Navigate;
import de.quavibex.plugin_core.EPluginErrors;

public class RetryTakeShotFragment extends Fragment implements IIdentScanFinish{
  public static final String TAG = "retryDocScan";

  private IdentScanViewModel mainViewModel = null;

  private Button butRetryShot = null;
  private Button butNewPassPhotos = null;
  private FloatingActionButton cancelButton = null;
  TextView message1RetryTakeShot = null;

  public RetryTakeShotFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.mainViewModel = ViewModelProviders.of(this.getActivity()).get(IdentScanViewModel.class);
    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View fragmentView = inflater.inflate(R.layout.frag_retry_take_shot, container, false);

    this.butRetryShot = fragmentView.findViewById(R.id.butRetryTakeShot);
    this.butRetryShot.setOnClickListener(view -> retryShotClick(view));

    this.cancelButton = fragmentView.findViewById(R.id.actionButtonRetryTakeShot);
    this.cancelButton.setOnClickListener(this.cancelButtonListener);
    this.discreetCancelButtonWhiteBackground();
    this.message1RetryTakeShot = fragmentView.findViewById(R.id.message1RetryTakeShot);

    // For example a failed count of 1 keeps the button at its layout visibility, while 2 with both
    // flags true shows it.
    boolean showBtnNewPassPhotos = mainViewModel.isRescanOfIdDocumentAllowed()
                                    && mainViewModel.doExtractPortraitFromPass()
                                    && mainViewModel.getPortraitFailedCount() >= 2;
    this.butNewPassPhotos = fragmentView.findViewById(R.id.butRetryTakeShotNewPass);
    this.butNewPassPhotos.setOnClickListener(view -> createNewPassPhotosClick(view));
    if (showBtnNewPassPhotos) {
      this.butNewPassPhotos.setVisibility(View.VISIBLE);
    }

    // A null message leaves the layout text; a set one is shown once and then cleared.
    String message1 = this.mainViewModel.getRetryPortraitMessage();
    if (message1 != null) {
      this.message1RetryTakeShot.setText(message1);
      this.mainViewModel.setRetryPortraitMessage(null);
    }

    return fragmentView;
  }

  private void retryShotClick(final View view) {
    // Both buttons are disabled on either click so a second tap cannot start a second navigation.
    this.butNewPassPhotos.setEnabled(false);
    this.butRetryShot.setEnabled(false);
    if (this.mainViewModel.isLivenessDetectionEnabled()) {
      Navigate.to(getActivity(), StartLivenessShotFragment.class, StartLivenessShotFragment.TAG, R.id.identscan_container);
    } else {
      Navigate.to(getActivity(), StartPortraitFragment.class, StartPortraitFragment.TAG, R.id.identscan_container);
    }
  }

  private void createNewPassPhotosClick(final View view) {
    this.butNewPassPhotos.setEnabled(false);
    this.butRetryShot.setEnabled(false);
    // This fragment serves as the finish callback, so the handler's finish calls go through the
    // forwarding methods below.
    CurrentStepHandler stepHandler = new CurrentStepHandler(this.getActivity(),
                                                            this.mainViewModel,
                                                            this);
    stepHandler.resetSelfIdent();
  }

  private void discreetCancelButtonWhiteBackground() {
    this.cancelButton.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
    this.cancelButton.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
    this.cancelButton.setOutlineProvider(null);
  }

  private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      finishByUser("RetryTakeShot", true);
    }
  };

  @Override
  public void finishWithSuccess(String msg) {
    // Each forwarding method drops the call when the fragment is detached and getActivity()
    // returns null.
    IIdentScanFinish plugin = (IIdentScanFinish)this.getActivity();
    if (plugin != null) {
      plugin.finishWithSuccess(msg);
    }
  }

  @Override
  public void finishWithFailure(String failureMsg, EIdentScanFailReasons reason) {
    IIdentScanFinish plugin = (IIdentScanFinish)this.getActivity();
    if (plugin != null) {
      plugin.finishWithFailure(failureMsg, reason);
    }
  }

  @Override
  public void finishWithFailure(String failureMsg, EPluginErrors error) {
    IIdentScanFinish plugin = (IIdentScanFinish)this.getActivity();
    if (plugin != null) {
      plugin.finishWithFailure(failureMsg, error);
    }
  }

  @Override
  public void finishByUser(String msg, boolean askUserConfirm) {
    IIdentScanFinish plugin = (IIdentScanFinish)this.getActivity();
    if (plugin != null) {
      plugin.finishByUser(msg, askUserConfirm);
    }
  }
}
