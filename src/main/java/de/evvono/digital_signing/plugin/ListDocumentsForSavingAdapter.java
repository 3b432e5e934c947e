package de.evvono.digital_signing.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for displaying list of documents for saving
 */
public class ListDocumentsForSavingAdapter extends ArrayAdapter<LocalPdfDocument>
{
    private Context mContext;
    private List<LocalPdfDocument> documentsList = new ArrayList<>();

    private final IStorePDFContent storePDFContent;

    /**
     * The same list goes to ArrayAdapter, so the adapter's add and remove calls change this list
     * too.
     */
    public ListDocumentsForSavingAdapter(Context context, List<LocalPdfDocument> documentsList, IStorePDFContent storePDFContent)
    {
        super(context, 0, documentsList);
        mContext = context;
        this.documentsList = documentsList;
        this.storePDFContent = storePDFContent;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // A recycled row is reused and only has its label and button updated.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item2, parent, false);
        }

        LocalPdfDocument currentDocument = documentsList.get(position);

        TextView titleText = convertView.findViewById(R.id.item_label);
        titleText.setText(currentDocument.getLabel());

        MaterialButton saveButton = convertView.findViewById(R.id.save_button);
        // The button carries the document of its current position, so a recycled row saves the
        // document it shows now.
        saveButton.setTag(currentDocument);

        // only attach onClickListener if not already setup
        if (saveButton.hasOnClickListeners() == false)
        {
            // Runs once per inflated row view. The listener reads the document from the button's
            // tag when it is clicked.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // With no store callback, the button does nothing.
                    if (storePDFContent != null)
                    {
                        storePDFContent.store((LocalPdfDocument) v.getTag());
                    }
                }
            });
        }

        return convertView;
    }
}
