/*
 * Shows a LegalTerm as a checkbox whose label is HTML built from the term's localized text and
 * links, and keeps the term's selected flag in step with the checked state. bindLegalTerm renders
 * the label, stores the term and then sets the initial state, which the setChecked override writes
 * back into the term. buildHTML chooses between a link list, a single link and plain text. The
 * helpers turn each NamedLink into an anchor that is either placed at a {placeholder} position or
 * appended in parentheses.
 */
package de.evvono.digital_signing.plugin;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.domain.NamedLink;
import de.evvono.mobile_app.sdk.internal.LegalTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LegalTermCheckBox extends AppCompatCheckBox {

    private LegalTerm legalTerm = null;

    public LegalTermCheckBox(Context context) {
        super(context);
    }

    public LegalTermCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegalTermCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindLegalTerm(LegalTerm legalTerm) {
        // The term is assigned after the text and before setChecked, so the initial state is
        // written back: a null selection shows as unchecked and stores false in the term.
        this.setText(Html.fromHtml(buildHTML(legalTerm)));
        this.legalTerm = legalTerm;
        this.setChecked(legalTerm.getSelected() != null && legalTerm.getSelected() == true);
    }

    public boolean isMandatory() {
        if (this.legalTerm == null) {
            // Calling this before bindLegalTerm throws instead of returning a default.
            throw new AssertNotNullArgumentException("no legal term bound");
        }
        return this.legalTerm.isMandatory();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Calls made before a term is bound, including any from the superclass constructors, only
        // update the view.
        if (this.legalTerm != null) {
            this.legalTerm.setSelected(checked);
        }
    }

    public LegalTerm getLegalTerm() {
        return this.legalTerm;
    }

    //region private methods

    private String buildHTML(LegalTerm legalTerm) {
        StringBuilder policyHTML = new StringBuilder();
        // A leading asterisk marks a mandatory term in the label.
        if (legalTerm.isMandatory())
            policyHTML.append("* ");

        //If takes list of links to create HTML with links
        if (legalTerm.getLinks() != null && legalTerm.getLinks().size() > 0) {
            Map<String, String> htmlLinksWithPlaceHolderMap = buildHtmlLinksWithPlaceHolder(legalTerm.getLinks());
            List<String> htmlLinksWithoutPlaceHolderList = buildHtmlLinksWithoutPlaceHolder(legalTerm.getLinks());

            // Links that have a placeholder replace it in the text; the others are listed below in
            // parentheses, separated by spaces, so two such links give <br>(<a..>A</a>
            // <a..>B</a>).
            policyHTML.append(replaceLinkPlaceholders(legalTerm.getTextLocalized(), htmlLinksWithPlaceHolderMap));

            if (htmlLinksWithoutPlaceHolderList.size() > 0) {
                policyHTML.append("<br>");
                policyHTML.append("(");

                Iterator iterator = htmlLinksWithoutPlaceHolderList.iterator();
                while (iterator.hasNext()) {
                    policyHTML.append(iterator.next() + " "); // Make a whitespace to separate links
                }
                // The list is non-empty here, so the last character is the space added after the
                // final link.
                policyHTML.deleteCharAt(policyHTML.length() - 1); // delete last whitespace
                policyHTML.append(")");
            }
        }
        //If takes only a single link and insert into HTML
        else if (legalTerm.getLink() != null) {
            NamedLink namedLink = legalTerm.getLink();
            String placeholder = namedLink.getPlaceholder();
            String linkHTML = "<a href=\"" + namedLink.getLink().toString() + "\">" + namedLink.getLabelLocalized() + "</a>";

            // String.replace swaps every literal occurrence of the placeholder, without the regex
            // matching used for link lists.
            if (placeholder != null) {
                // replace the only given placeholder with the linkHTML
                policyHTML.append(legalTerm.getTextLocalized().replace(placeholder, linkHTML) + "<br/>");
            } else {
                policyHTML.append(legalTerm.getTextLocalized() + "<br/>" + "(" + linkHTML + ")");
            }
        }
        //If takes no links and insert into HTML
        else {
            policyHTML.append(legalTerm.getTextLocalized() + "<br/>");
        }


        return policyHTML.toString();
    }

    private static String replaceLinkPlaceholders(String legalText, Map<String, String> linksWithPlaceholder) {
        StringBuilder htmlStringBuilder = new StringBuilder();

        // string format: {identifier}
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        // The non-greedy pattern matches each {...}, which is rebuilt with its braces and looked
        // up, so map keys must include the braces and unknown placeholders are dropped. For
        // example, "Read {agb} now" with the key "{agb}" gives "Read <a href=...>label</a> now".
        Matcher matcher = pattern.matcher(legalText);

        int last = 0;
        while (matcher.find()) {
            String textBeforePlaceholder = legalText.substring(last, matcher.start());

            String identifier = "{" + matcher.group(1) + "}";
            System.out.println(identifier);

            String htmlLink;
            if (linksWithPlaceholder.containsKey(identifier)) {
                htmlLink = linksWithPlaceholder.get(identifier);
            } else {
                htmlLink = "";
            }

            htmlStringBuilder.append(textBeforePlaceholder);
            htmlStringBuilder.append(htmlLink);
            // last moves past each placeholder, so the next substring starts right after it.
            last = matcher.end();
        }
        // keep the text after the last placeholder
        htmlStringBuilder.append(legalText.substring(last));
        return htmlStringBuilder.toString();
    }

    private List<String> buildHtmlLinksWithoutPlaceHolder(List<NamedLink> links) {
        List<String> htmlLinksWithoutPlaceHolderList = new ArrayList<>();

        for (NamedLink namedLink : links) {
            // Links without a placeholder go into this list and those with one go into the map
            // built below, so each link lands in exactly one of the two.
            if (namedLink.getPlaceholder() == null) {
                String htmlLink = buildHtmlLinkFromNamedLink(namedLink);
                htmlLinksWithoutPlaceHolderList.add(htmlLink);
            }
        }

        return htmlLinksWithoutPlaceHolderList;
    }

    private Map<String, String> buildHtmlLinksWithPlaceHolder(List<NamedLink> links) {
        Map<String, String> htmlLinksWithPlaceHolderMap = new HashMap<>();

        for (NamedLink namedLink : links) {
            if (namedLink.getPlaceholder() != null) {
                String htmlLink = buildHtmlLinkFromNamedLink(namedLink);
                // If two links share a placeholder, only the later one is kept.
                htmlLinksWithPlaceHolderMap.put(namedLink.getPlaceholder(), htmlLink);
            }
        }

        return htmlLinksWithPlaceHolderMap;
    }

    private String buildHtmlLinkFromNamedLink(NamedLink link) {
        String url = link.getLink().toString();
        String name = link.getLabelLocalized();

        // Uses the same anchor form as the single-link branch of buildHTML.
        return "<a href=\"" + url + "\">" + name + "</a>";
    }

    //endregion
}
