/*
 * Shows a list of LocalPdfDocument objects in a ListView, one row per document with its label,
 * using rows from list_item1 and reusing recycled row views.
 */
package de.evvono.digital_signing.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class adapts the contents of LocalPdfDocument for use in a listView.
 */
public class SavedDocumentsAdapter extends ArrayAdapter <LocalPdfDocument>
{
    private Context mContext;
    private List<LocalPdfDocument> documentsList = new ArrayList<>();

    public SavedDocumentsAdapter(Context context, List<LocalPdfDocument> documentsList)
    {
        // The layout resource is 0 because getView inflates its own rows instead of using the base
        // class's default view.
        super(context, 0, documentsList);
        mContext = context;
        this.documentsList = documentsList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // A new row is inflated only when no recycled view is passed in. The label is set on every
        // call, so a reused row shows the document at its current position.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item1, parent, false);
        }

        LocalPdfDocument currentDocument = documentsList.get(position);

        TextView titleText = convertView.findViewById(R.id.item_label);
        titleText.setText(currentDocument.getLabel());

        return convertView;
    }
}
