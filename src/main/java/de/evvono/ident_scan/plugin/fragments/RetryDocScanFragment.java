/*
 * Shows the retry screen after a failed document scan: a message, a retry button that navigates
 * back to StartDocScanFragment and a cancel button that hands the exit to the host activity. A
 * non-empty message from the activity-scoped view model takes precedence over the default string,
 * and it is cleared right after being read, so it appears only once and a later visit shows the
 * default.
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

import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ui_kit_components.Navigate;

/**
 * A simple {@link Fragment} subclass.
 */
public class RetryDocScanFragment extends Fragment {
  static final String TAG = "retryDocScan";

  private IdentScanViewModel mainViewModel = null;

  private Button butRetryScan = null;
  private FloatingActionButton cancelButton = null;
  public RetryDocScanFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Activity-scoped, so the retry message set by an earlier step is read here.
    this.mainViewModel = ViewModelProviders.of(this.getActivity()).get(IdentScanViewModel.class);
    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View fragmentView = inflater.inflate(R.layout.frag_retry_doc_scan, container, false);

    butRetryScan = fragmentView.findViewById(R.id.butRetryDocScan);
    butRetryScan.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Navigate.to(getActivity(), StartDocScanFragment.class, StartDocScanFragment.TAG, R.id.identscan_container);
      }
    });

    this.cancelButton = fragmentView.findViewById(R.id.actionButtonRetryDocScan);
    this.cancelButton.setOnClickListener(this.cancelButtonListener);
    this.discreetCancelButtonWhiteBackground();

    TextView tvMessage1 = fragmentView.findViewById(R.id.message1RetryDocScan);

    // Chooses the text: a non-empty view model message wins; a null or empty one falls back to the
    // default resource string.
    if (this.mainViewModel != null
      && this.mainViewModel.getRetryDocScanMessage() != null
      && !this.mainViewModel.getRetryDocScanMessage().isEmpty()) {
      this.retryDocScanMessage =  this.mainViewModel.getRetryDocScanMessage();
    } else if (this.getActivity() != null) {
      this.retryDocScanMessage = this.getActivity().getString(R.string.retry_doc_scan_message1);
    }
    // With neither source available the field stays empty and the layout's own text is kept.
    if (!this.retryDocScanMessage.isEmpty()) {
      tvMessage1.setText(this.retryDocScanMessage);
    }


    // Consumes the message so it is not shown again on a later retry.
    this.mainViewModel.setRetryDocScanMessage("");
    return fragmentView;
  }

  private void discreetCancelButtonWhiteBackground() {
    this.cancelButton.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
    this.cancelButton.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
    this.cancelButton.setOutlineProvider(null);
  }

  private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      finishByUser("RetryDocScan", true);
    }
  };

  /**
   * Starts empty so the isEmpty check above is valid even when no activity was attached.
   */
  private String retryDocScanMessage = "";

  private void finishByUser(String msg, boolean askUserConfirm) {
    // Null once detached, in which case the cancel request is dropped.
    IIdentScanFinish plugin = (IIdentScanFinish)this.getActivity();
    if (plugin != null) {
      plugin.finishByUser(msg, askUserConfirm);
    }
  }
}
