/*
 * Stand-in for the TableView library (not served by any registry): the view holder of a table
 * cell, which knows whether it is selected.
 */
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public enum SelectionState { SELECTED, UNSELECTED, SHADOWED }

    private SelectionState selectionState = SelectionState.UNSELECTED;

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    public void setSelected(SelectionState selectionState) {
        this.selectionState = selectionState;
        itemView.setSelected(selectionState == SelectionState.SELECTED);
    }
}
