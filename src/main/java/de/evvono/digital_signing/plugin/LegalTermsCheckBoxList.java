package de.evvono.digital_signing.plugin;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import de.evvono.mobile_app.sdk.internal.LegalTerm;
import de.evvono.mobile_app.sdk.internal.LegalTerms;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the LegalTermCheckBoxes during the usage of the Digital Signing SDK by generating LegalTermCheckBoxes based on a specific LegalTerms object.
 */
public class LegalTermsCheckBoxList
{
    /**
     * The list of the generated LegalTermCheckBoxes
     */
    private List<LegalTermCheckBox> checkBoxes = null;

    /**
     * The actual id of the previous element in the documents list, including the confirm button. Required for correct layouting purposes.
     */
    private int actualPredecessorId = 0;

    /**
     * The actual id of the next element in the documents list, including the confirm button. Required for auto-generating id's.
     */
    private int actualNewId = 0;

    /**
     * The reference to the actual last LegalTermCheckBox (as a member.)
     */
    private LegalTermCheckBox lastCheckBox = null;

    /**
     * The starting id of the predecessor id. Required for correct layouting of the confirm button.
     */
    private final int startPredessorId;

    /**
     * The Id of the view which contains the list under construction. Required for correct layouting of the confirm button.
     */
    private final int layoutContainerId;

    /**
     * The Id of the accept- or confirm-button which is on the same page as the legal terms check box list. Required for correct layouting.
     */
    private final int confirmButtonId;

    /**
     * If flag is true, only checkboxes for legal terms which are marked as not selected will be generated.
     */
    private final boolean addOnlyNotSelected;

    /**
     * The constructor. Uses the constructor parameters and the LegalTerms parameter to generate and position CheckBoxes.
     * @param terms LegalTerms object, of which all standard and custom legal notices will get a CheckBox.
     * @param addOnlyNotSelected If flag is true, only checkboxes for legal terms which are marked as not selected will be generated.
     * @param rootView The root view.
     * @param layoutContainerId The layout container id, which contains the list of generated LegalTermCheckBoxes.
     * @param startPredecessorId The first predecessor Id for positioning the correct layouting of the accompanying button.
     * @param confirmBindId The Id of the confirm button for accepting the selected legal terms.
     * @param customNoticesHeaderText The text header for the legal terms which belong to the custom legal terms group.
     */
    public LegalTermsCheckBoxList(LegalTerms terms, boolean addOnlyNotSelected, View rootView, int layoutContainerId, int startPredecessorId, int confirmBindId, String customNoticesHeaderText)
    {
        // Fields are set before generating, because generateCheckBoxes reads the start id, the
        // container id, the confirm button id and the filter flag.
        startPredessorId = startPredecessorId;
        this.layoutContainerId = layoutContainerId;
        confirmButtonId = confirmBindId;
        this.addOnlyNotSelected = addOnlyNotSelected;

        // Holds whatever the last generating call returned. It is null when no term passes
        // canBeAdded, and also when custom notices exist but none of them pass, even if standard
        // checkboxes were added.
        lastCheckBox = generateCheckBoxes(terms, rootView, customNoticesHeaderText);
    }

    /**
     * Getter method. Returns a constant reference to the internal list of legal term checkboxes.
     * @return Constant reference to the list of legal term check boxes.
     */
    public List<LegalTermCheckBox> getCheckBoxes()
    {
        // Returns the field itself, not a copy, so changes made by the caller are seen here. The
        // order is standard notices first, then custom notices, each in list order.
        return checkBoxes;
    }

    /**
     * This method positions the confirm button below the generated legal term check boxes.
     * @param root The root view which contains the button to position.
     * @param topMargin The new top margin of the button
     */
    public void positionConfirmButton(View root, int topMargin)
    {
        // With no last checkbox the button keeps the constraints it already has, which may point
        // at the custom header.
        if (lastCheckBox == null)
            return;

        // When a checkbox was generated last, this is that checkbox's id, so the button lines up
        // left and right with it.
        int predecessorId = actualPredecessorId;

        ConstraintLayout layoutContainer = root.findViewById(layoutContainerId);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies every existing constraint of the container, so applyTo changes only the
        // three connections set below.
        constraintSet.clone(layoutContainer);

        // ConstraintSet margins are pixels, so topMargin is taken as pixels and not converted from
        // dp.
        constraintSet.connect(confirmButtonId, ConstraintSet.TOP, lastCheckBox.getId(), ConstraintSet.BOTTOM, topMargin);
        constraintSet.connect(confirmButtonId, ConstraintSet.LEFT, predecessorId, ConstraintSet.LEFT, 0);
        constraintSet.connect(confirmButtonId, ConstraintSet.RIGHT, predecessorId, ConstraintSet.RIGHT, 0);

        constraintSet.applyTo(layoutContainer);
    }

    /**
     * This method generates a list of CheckBoxes by parsing the given LegalTerms object.
     * @param terms The LegalTerms object which holds the information to generate the content of the CheckBoxes.
     * @param root The root view which contains the CheckBox list.
     * @param customNoticesHeaderText The header text for starting the custom legal termes part.
     * @return The last generated CheckBox .
     */
    private LegalTermCheckBox generateCheckBoxes(LegalTerms terms, View root, String customNoticesHeaderText)
    {
        // Starts a fresh list, so only the checkboxes from this pass are kept.
        checkBoxes = new ArrayList<>();

        actualPredecessorId = startPredessorId;
        // actualNewId always holds the id reserved for the next view to add. actualPredecessorId
        // always holds the id of the view added last.
        actualNewId = View.generateViewId();

        LegalTermCheckBox newCheckBox = null;

        //Generate Checkbox elements from standard notices, if available.
        if (terms.getStandardNotices() != null && terms.getStandardNotices().size() > 0)
            newCheckBox = generateCheckBoxes(terms.getStandardNotices(), root);

        //Generate Checkbox elements from custom notices, if available.
        List<LegalTerm> customNotices = terms.getCustomNotices();
        // The header is added whenever the custom list is non-empty, even if the filter then drops
        // every custom term.
        if (customNotices != null && customNotices.size() > 0)
        {
            //Generate a header text box for the custom terms.
            TextView textView = new TextView(root.getContext());
            textView.setText(customNoticesHeaderText);
            // The header uses the reserved id, and the chain moves past it below, so the first
            // custom checkbox sits under the header.
            textView.setId(actualNewId);
            textView.setTextSize(14f);

            addTextViewToRootView(textView, root, actualPredecessorId, 0, 0);

            actualPredecessorId = actualNewId;
            actualNewId = View.generateViewId();

            // This replaces the standard result, and the replacement is null if no custom term is
            // added.
            newCheckBox = generateCheckBoxes(customNotices, root);
        }

        return newCheckBox;
    }

    /**
     * Generates and positions CheckBoxes based on the given list of LegalTerms-elements.
     * @param legalTerms The list of LegalTerms-elements which will be used to generate the content of the CheckBoxes.
     * @param root The root view which contains the CheckBoxes.
     * @return The last generated CheckBox.
     */
    private LegalTermCheckBox generateCheckBoxes(List<LegalTerm> legalTerms, View root)
    {
        LegalTermCheckBox newCheckBox = null;

        for (LegalTerm legalTerm : legalTerms)
        {
            // Skipped terms use no id and leave the chain unchanged.
            if (canBeAdded(legalTerm) == false)
                continue;

            // Each checkbox is placed under the previous element. The first one goes under
            // startPredecessorId.
            newCheckBox = addCheckBox(root, actualPredecessorId, actualNewId, 0, 0);
            checkBoxes.add(newCheckBox);

            newCheckBox.bindLegalTerm(legalTerm);

            // Moves the chain forward: the new checkbox becomes the predecessor and a fresh id is
            // reserved.
            actualPredecessorId = actualNewId;
            actualNewId = View.generateViewId();
        }

        return newCheckBox;
    }

    /**
     * This method checks, if a legal term object can be used to instantiate a new CheckBox based on the provided settings.
     * @param legalTerm The LegalTerm-object which will be tested.
     * @return True, if a CheckBox can be generated with this LegalTerm-object, false, if the object cannot be used based on the provided constructor parameters.
     */
    private boolean canBeAdded(LegalTerm legalTerm)
    {
        // Without the filter, every term gets a checkbox.
        if(addOnlyNotSelected == false)
            return true;

        //addOnlyNotSelected == true
        if (legalTerm.getSelected() == null || legalTerm.getSelected() == false)
            return true;

        return false;
    }

    /**
     * This method converts the density-independent pixels into the standard pixels.
     * @param dp The dp-value.
     * @param context The application context for getting the correct resources.
     * @return The amount of pixels corresponding to the given dp-value.
     */
    private int dpToPx(float dp, Context context)
    {
        // The result scales with the display density and is cut to an int. For example, 10 dp at
        // density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * This method adds a CheckBox element to the graphical interface and positions it via the ConstraintLayout.
     * @param root The root view which contains the CheckBox.
     * @param predecessorId The previous element's id, which is taken to position the new element.
     * @param newId The id of the new element.
     * @param startDp The start margin of the TextView.
     * @param endDp The end margin of the TextView.
     * @return The newly reated CheckBox.
     */
    private LegalTermCheckBox addCheckBox(View root, int predecessorId, int newId, int startDp, int endDp)
    {
        LegalTermCheckBox legalTermCheckBox = new LegalTermCheckBox(root.getContext());
        legalTermCheckBox.setTextSize(14f);
        // The id must be set before placing the view, because the constraints below refer to it by
        // id.
        legalTermCheckBox.setId(newId);

        addTextViewToRootView(legalTermCheckBox, root, predecessorId, startDp, endDp);

        return legalTermCheckBox;
    }

    /**
     * This method adds a TextView element to the graphical interface and positions it via the ConstraintLayout.
     * @param textView The TextView which content will be added to the graphical interface.
     * @param rootView The root view which contains the TextView.
     * @param predecessorId The previous element's id, which is taken to position the new element.
     * @param startDp The start margin of the TextView.
     * @param endDp The end margin of the TextView.
     */
    private void addTextViewToRootView(TextView textView, View rootView, int predecessorId, int startDp, int endDp)
    {
        ConstraintLayout layoutContainer = rootView.findViewById(layoutContainerId);

        textView.setGravity(Gravity.TOP);
        // Left padding 10 dp and top padding 6 dp, converted to pixels for this display.
        textView.setPadding(dpToPx(10, rootView.getContext()), dpToPx(6, rootView.getContext()), 0, 0);

        // this enables links in HTML text
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Width 0 means match constraints, so the view spans between the left and right anchors of
        // its predecessor.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        // The view must be in the container before the clone, or the ConstraintSet has no entry
        // for it.
        layoutContainer.addView(textView);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layoutContainer);

        // These margins go to connect unchanged, so 24, startDp and endDp act as pixels. The view
        // lines up left and right with its predecessor.
        constraintSet.connect(textView.getId(), ConstraintSet.TOP, predecessorId, ConstraintSet.BOTTOM, 24);
        constraintSet.connect(textView.getId(), ConstraintSet.LEFT, predecessorId, ConstraintSet.LEFT, startDp);
        constraintSet.connect(textView.getId(), ConstraintSet.RIGHT, predecessorId, ConstraintSet.RIGHT, endDp);

        // The confirm button moves under each view as it is added, so it ends up below the last
        // one, 16 px apart.
        constraintSet.connect(confirmButtonId, ConstraintSet.TOP, textView.getId(), ConstraintSet.BOTTOM, 16);
        constraintSet.connect(confirmButtonId, ConstraintSet.LEFT, predecessorId, ConstraintSet.LEFT, 0);
        constraintSet.connect(confirmButtonId, ConstraintSet.RIGHT, predecessorId, ConstraintSet.RIGHT, 0);

        constraintSet.applyTo(layoutContainer);
    }
}
