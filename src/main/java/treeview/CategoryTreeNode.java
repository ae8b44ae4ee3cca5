package treeview;

import android.content.Context;
import android.view.View;

import com.unnamed.b.atv.model.TreeNode;

/**
 * AndroidTreeView's TreeNode whose parent is again a CategoryTreeNode, with a view binder set in
 * the builder style and a visibility of its own.
 */
public class CategoryTreeNode extends TreeNode {

    private boolean visible = true;

    public CategoryTreeNode(Object value) {
        super(value);
    }

    /**
     * A root node, as TreeNode.root() makes one: no value, not selectable.
     */
    public static CategoryTreeNode root() {
        CategoryTreeNode root = new CategoryTreeNode(null);
        root.setSelectable(false);
        return root;
    }

    @Override
    public CategoryTreeNode getParent() {
        return (CategoryTreeNode) super.getParent();
    }

    public CategoryTreeNode setBinder(ViewBinder<?> binder) {
        setViewHolder(binder);
        return this;
    }

    /**
     * The category filter marks the nodes of the chosen path selectable: those are the selected ones.
     */
    @Override
    public boolean isSelected() {
        return isSelectable();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Shows or hides the node's view; a view made later takes the state too.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        BaseNodeViewHolder holder = getViewHolder();
        if (holder != null && holder.isInitialized() && holder.getNodeView() != null) {
            holder.getNodeView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Makes the view of one node. setExpanded and onSelectionChanged follow the tree's expand and
     * selection-mode changes of that node.
     */
    public abstract static class ViewBinder<E> extends BaseNodeViewHolder<E> {

        public ViewBinder(Context context) {
            super(context);
        }

        public abstract View createView(CategoryTreeNode node, E value);

        @Override
        public View createNodeView(TreeNode node, E value) {
            CategoryTreeNode categoryNode = (CategoryTreeNode) node;
            View view = createView(categoryNode, value);
            if (view != null && !categoryNode.isVisible()) {
                view.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void toggle(boolean active) {
            setExpanded(active);
        }

        public void setExpanded(boolean isExpanded) {
            super.toggle(isExpanded);
        }

        @Override
        public void toggleSelectionMode(boolean editModeEnabled) {
            onSelectionChanged(editModeEnabled);
        }

        public void onSelectionChanged(boolean select) {
            super.toggleSelectionMode(select);
        }
    }

    /**
     * Told about clicks on a node of the tree, with the node's value.
     */
    public interface NodeClickListener extends TreeNodeClickListener {

        void onNodeClicked(CategoryTreeNode node, Object value);

        @Override
        default void onClick(TreeNode node, Object value) {
            onNodeClicked((CategoryTreeNode) node, value);
        }
    }
}
