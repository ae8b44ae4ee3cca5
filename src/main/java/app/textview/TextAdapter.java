/*
 * Binds tree nodes to plain TextViews showing String.valueOf of the node value, so a null value is
 * displayed as the text "null". Selection changes are ignored.
 */
package app.textview;

import android.view.View;
import android.widget.TextView;

import treeview.CategoryTreeNode;

public class TextAdapter extends CategoryTreeNode.ViewBinder<Object> {
    @Override
    public View createView(CategoryTreeNode node, Object value) {
        TextView view = new TextView(context);
        view.setText(String.valueOf(value));
        return view;
    }

    @Override
    public void onSelectionChanged(boolean select) {

    }

    protected TextAdapter() {
        super(null);
    }
}
