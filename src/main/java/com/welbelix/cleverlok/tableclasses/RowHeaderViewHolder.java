/*
 * Row header cell holder for a table view: it keeps the header's text view and recolours both the
 * cell background and the text each time the table passes in a new selection state.
 */
package com.welbelix.cleverlok.tableclasses;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.welbelix.cleverlok.R;

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView row_header_textview;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        row_header_textview = (TextView) itemView.findViewById(R.id.row_header_textview);
    }

    @Override
    public void setSelected(SelectionState p_nSelectionState) {
        // The base behaviour runs first; then a background and text colour resource are picked and
        // resolved against the views' context.
        super.setSelected(p_nSelectionState);
        int sTextColor;
        int sBackgroundColor;
        if (p_nSelectionState == SelectionState.SELECTED) {
            sBackgroundColor = R.color.selected_background_color;
            sTextColor = R.color.selected_text_color;
        } else if (p_nSelectionState == SelectionState.UNSELECTED) {
            sBackgroundColor = R.color.unselected_header_background_color;
            sTextColor = R.color.unselected_text_color;
        } else { // SHADOWED

            // Any state other than SELECTED and UNSELECTED lands here, keeping the unselected text
            // colour with the shadow background.
            sBackgroundColor = R.color.shadow_background_color;
            sTextColor = R.color.unselected_text_color;

        }
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), sBackgroundColor));
        row_header_textview.setTextColor(ContextCompat.getColor(row_header_textview.getContext(), sTextColor));

    }
}
