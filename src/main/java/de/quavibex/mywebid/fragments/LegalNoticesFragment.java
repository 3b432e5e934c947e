/*
 * Shows one checkbox for each legal term from the activity-scoped MainViewModel that has not
 * already been confirmed, then sends the user's choices back to the view model. generateCheckBoxes
 * must run in onCreateView before any click, because it fills checkBoxes and confirmedLegalTerms,
 * which onClick reads. Each checkbox is placed under the previous one, and the confirm button is
 * moved under the last one; after the first layout pass the button is pushed lower when the
 * content is shorter than the scroll view. On confirm, every mandatory term must be checked. If
 * one is not, an error dialog appears; otherwise the earlier-confirmed terms plus the current
 * selections go to the view model and the app navigates to the verify-action-id screen.
 */
package de.quavibex.mywebid.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import de.evvono.mobile_app.sdk.internal.LegalTerm;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.OurAlertDialogBuilder;
import de.quavibex.mywebid.R;

import java.util.ArrayList;
import java.util.List;

public class LegalNoticesFragment extends Fragment implements View.OnClickListener {

    /**
     * Obtained in onCreate with the activity as owner, so it is the same instance that other
     * fragments of this activity get from that provider.
     */
    private MainViewModel mainViewModel = null;
    private Toolbar toolbar;
    private Button buttonConfirmLegalNotices;
    /**
     * Built by generateCheckBoxes in display order. It stays null until onCreateView runs, and
     * onClick iterates it.
     */
    private List<CheckBox> checkBoxes = null;
    /**
     * Generated view ids of the checkboxes, in the same order as checkBoxes; onClick checks
     * clicked ids against it.
     */
    private List<Integer> idList = null;
    private NavHelper navHelper;

    ArrayList<LegalTerm> confirmedLegalTerms = new ArrayList<>();    // Terms confirmed earlier; sent again together with the new selections.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is used as the ViewModelStoreOwner, so this fragment must be attached when
        // onCreate runs.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navHelper = new NavHelper(this);
        View rootView = inflater.inflate(R.layout.frag_legal_notices, container, false);
        toolbar = rootView.findViewById(R.id.toolbarLegalNotices);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The inflated toolbar becomes the activity's action bar. setHasOptionsMenu lets
        // onOptionsItemSelected receive the imprint item.
        activity.setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        buttonConfirmLegalNotices = rootView.findViewById(R.id.confirmLegalNotices);
        buttonConfirmLegalNotices.setOnClickListener(this);

        // isEmpty is called on the result directly, so getLegalTerms must return a list here, not
        // null.
        List<LegalTerm> legalTerms = mainViewModel.getLegalTerms();

        if (legalTerms.isEmpty()){
            // Nothing to confirm, skip this screen.
            navHelper.navigateFromHere(() -> R.id.action_fragmentLegalNotices_to_fragmentVerifyActionId);
        }

        // Dynamically build checkboxes.
        CheckBox lastCheckBox = this.generateCheckBoxes(rootView, legalTerms);

        // Heights and positions are only known after layout, so the button adjustment waits for
        // the first global layout of the inner layout.
        final ConstraintLayout constraintLayout = rootView.findViewById(R.id.legalNoticesInnerLayout);
        constraintLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // The listener removes itself first, so the adjustment runs once;
                                // otherwise the new layout pass that positionButton causes would
                                // trigger it again.
                                constraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                ScrollView scrollView = rootView.findViewById(R.id.legalNoticesScrollView);

                                int buttonYPos = (int) (buttonConfirmLegalNotices.getY());
                                int buttonHeight = buttonConfirmLegalNotices.getHeight();
                                int innerHeight = constraintLayout.getHeight();
                                int outerHeight = scrollView.getHeight();

                                // The content fits inside the scroll view, so nothing scrolls and
                                // there is free space below the button.
                                if (innerHeight <= outerHeight) {

                                    // Free space below the button. Example: outerHeight 1000,
                                    // button Y 600 and height 100 give 300, which positionButton
                                    // then uses as the button's top margin under the last checkbox
                                    // instead of 16.
                                    int spaceOverButton = outerHeight - buttonYPos - buttonHeight;

                                    // Scroll view is not scrollable. Pad button so it fits to bottom of scroll view.
                                    if(lastCheckBox != null){
                                        // lastCheckBox is null when every term was already
                                        // confirmed; the button then keeps the position from the
                                        // layout file.
                                        positionButton(rootView, lastCheckBox, spaceOverButton);
                                    }
                                }
                            }
                        } );
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The confirm button and every generated checkbox register this fragment as click
        // listener, so both kinds of click arrive here.
        int id = v.getId();
        if (id == R.id.confirmLegalNotices){
            // Stays true only while every mandatory checkbox is checked; optional terms do not
            // affect it.
            boolean result = true;
            // Copy all confirmedLegalTerms into this. And add all checkboxes into this.
            ArrayList<LegalTerm> legalTermsWithSelections = new ArrayList<>();
            // The list holds the earlier-confirmed terms first, then the on-screen terms in
            // display order.
            legalTermsWithSelections.addAll(this.confirmedLegalTerms);
            for (CheckBox checkBox : this.checkBoxes){
                // The tag is the LegalTerm attached in generateCheckBoxes. setSelected records
                // checked or unchecked, so unchecked optional terms are sent as well.
                LegalTerm lt = (LegalTerm)checkBox.getTag();
                lt.setSelected(checkBox.isChecked());
                legalTermsWithSelections.add(lt);
                if (lt.isMandatory()) {
                    result &= checkBox.isChecked();
                }
            }
            if (!result) {
                // The dialog only closes when OK is tapped; the user stays on this screen to check
                // the mandatory terms.
                new OurAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.legal_references)
                        .setMessage(R.string.legal_notices_error)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                // Disabled before handing over and navigating, so a second tap cannot submit the
                // selections again.
                buttonConfirmLegalNotices.setEnabled(false);

                // result is always true on this branch.
                mainViewModel.setDoConfirmLegalTerms(result, legalTermsWithSelections);

                navHelper.navigateFromHere(() -> R.id.action_fragmentLegalNotices_to_fragmentVerifyActionId);
            }
        } else if (this.idList.contains(id)) {
        }
    }


    /**
     * Rebuilds checkBoxes, idList and confirmedLegalTerms for the current view and returns the
     * last checkbox added, or null if none was added.
     */
    private CheckBox generateCheckBoxes(View rootView, List<LegalTerm> legalTerms){
        this.checkBoxes = new ArrayList<>();
        this.idList = new ArrayList<>();
        // Collected again for each new view, so terms are not added twice.
        this.confirmedLegalTerms.clear();
        // Each id is generated before its checkbox is created, because the checkbox takes it as
        // its view id and the next checkbox's constraints refer to it.
        int checkBoxId = View.generateViewId();
        CheckBox lastCheckBox = null;
        // The first checkbox is placed under the header, and each later one under the one before.
        // Example: for terms A (selected true), B and C, A goes to confirmedLegalTerms, B is
        // placed under the header and C under B.
        int topElement = R.id.legalNoticesHeader;
        for (LegalTerm lt : legalTerms){
            // If selection is != null then it has been answered already. If selected then it has been confirmed before.
            if(lt.getSelected() != null && lt.getSelected()){
                this.confirmedLegalTerms.add(lt);
                continue;
            }
            // checkBoxId becomes the new view's id, and the next checkbox's constraints refer to it.
            CheckBox chk = addCheckBox(rootView, topElement, checkBoxId, 0, 0);
            topElement = checkBoxId;
            this.checkBoxes.add(chk);
            this.idList.add(checkBoxId);
            lastCheckBox = chk;
            chk.setOnClickListener(this);
            chk.setText(Html.fromHtml(this.buildHTML(lt)));

            chk.setTag(lt);
            checkBoxId = View.generateViewId();
        }
        return lastCheckBox;
    }
    /**
     * Converts density-independent pixels with the display metrics and truncates. Example: 10 dp
     * at density 2.0 gives 20 px.
     */
    public int dpToPx(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Adds one checkbox to the inner ConstraintLayout and moves the confirm button under it.
     * leftConstraint and rightConstraint are passed in the margin position of connect, so they act
     * as margins, not view ids.
     */
    private CheckBox addCheckBox(View view, int topConstraint, int id, int leftConstraint, int rightConstraint) {

        ConstraintLayout layout = view.findViewById(R.id.legalNoticesInnerLayout);

        CheckBox checkBox = new CheckBox(this.getActivity());
        // Placeholder text; the caller replaces it with the term's HTML right after.
        checkBox.setText("legalNotice " +id);
        checkBox.setTextSize(14);
        checkBox.setId(id);
        checkBox.setGravity(Gravity.TOP);
        checkBox.setPadding(dpToPx(10, this.getActivity()), dpToPx(6, this.getActivity()), 0, 0);
        // Makes the anchor that buildHTML puts in the text respond to taps.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        // MATCH_CONSTRAINT width lets the left and right connections to the element above set the
        // width.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(lp);

        layout.addView(checkBox);

        ConstraintSet set = new ConstraintSet();
        // clone copies the current constraints of all children, so applyTo keeps the views placed
        // earlier.
        set.clone(layout);

        // The checkbox is hung 24 px below the element above it and aligned to that element's left
        // and right edges.
        set.connect(checkBox.getId(), ConstraintSet.TOP, topConstraint, ConstraintSet.BOTTOM, 24);
        set.connect(checkBox.getId(), ConstraintSet.LEFT, topConstraint, ConstraintSet.LEFT, leftConstraint);
        set.connect(checkBox.getId(), ConstraintSet.RIGHT, topConstraint, ConstraintSet.RIGHT, rightConstraint);

        // Position confirmLegalNotices button accordingly
        set.connect(R.id.confirmLegalNotices, ConstraintSet.TOP, checkBox.getId(), ConstraintSet.BOTTOM, 16);
        set.connect(R.id.confirmLegalNotices, ConstraintSet.LEFT, topConstraint, ConstraintSet.LEFT, 0);
        set.connect(R.id.confirmLegalNotices, ConstraintSet.RIGHT, topConstraint, ConstraintSet.RIGHT, 0);

        set.applyTo(layout);
        return checkBox;
    }
    /**
     * Connects the confirm button under the given checkbox with spaceOverButton as its top margin,
     * aligned to the header's left and right edges.
     */
    private void positionButton(View view, CheckBox checkBox, int spaceOverButton) {
        int topConstraint = checkBox.getId();
        int leftConstraint = R.id.legalNoticesHeader;
        int rightConstraint = R.id.legalNoticesHeader;
        ConstraintLayout layout = view.findViewById(R.id.legalNoticesInnerLayout);
                // Position confirmLegalNotices button accordingly
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.connect(R.id.confirmLegalNotices, ConstraintSet.TOP, topConstraint, ConstraintSet.BOTTOM, spaceOverButton);
        set.connect(R.id.confirmLegalNotices, ConstraintSet.LEFT, leftConstraint, ConstraintSet.LEFT, 0);
        set.connect(R.id.confirmLegalNotices, ConstraintSet.RIGHT, rightConstraint, ConstraintSet.RIGHT, 0);

        set.applyTo(layout);

    }
    // This places the link under the text
    private String buildHTML(LegalTerm lt){
        // A mandatory term with text T and a link gives "* T<br/>(<a href=...>label</a>)". An
        // optional term without a link gives "T<br/>".
        String result = lt.isMandatory() ? "* ":"";
        result += lt.getTextLocalized() + "<br/>";
        if(lt.getLink() != null) {
            result += "(<a href=\"" + lt.getLink().getLink().toString() + "\">" +lt.getLink().getLabelLocalized() + "</a>)";
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the imprint item is handled here; any other item goes to the superclass.
        if (id == R.id.menu_imprint) {
            navHelper.navigateFromHere(() -> R.id.action_fragmentLegalNotices_to_fragmentImprint);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }



}
