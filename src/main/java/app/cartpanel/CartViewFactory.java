/*
 * Static helpers that lay out and drive an UndoMessageAdapter by reading and writing its fields
 * directly. attachSectionViews builds a vertical footer of item views, pins it to the bottom of
 * rootLayout, and places the recycler view and an optional shadow above it. attachHeader does the
 * same at the top for a fixed header, or else adds a scrolling header as a section item. Both
 * expect rootLayout and recyclerView to be set already. Footer children are tagged with their
 * ListItem, which selectItemAt reads back to drive onItemSelected.
 */
package app.cartpanel;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import app.cartpanel.items.ClickableItem;
import app.cartpanel.items.SectionBuilder;
import app.cartpanel.model.ListItem;
import app.cartpanel.model.ListSeparator;
import app.cartpanel.ui.ViewHelper;
import app.ui.ViewUtils;

/**
 * Static helpers that build and bind the footer, header and item views of an {@link UndoMessageAdapter}.
 */
class CartViewFactory {

    /**
     * Adds a full-width line one dp tall, colored from the theme with a default fallback.
     */
    private static void addDivider(Context context, ViewGroup container) {
        LinearLayout divider = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        divider.setMinimumHeight((int) ViewUtils.dp(1, context));
        divider.setOrientation(LinearLayout.VERTICAL);
        divider.setBackgroundColor(ViewUtils.resolveColor(context, ThemeAttrs.dividerAttr, DefaultColors.dividerColor));
        container.addView(divider, lp);
    }

    /**
     * The optional top divider becomes child 0, which selectItemAt offsets for.
     */
    public static ViewGroup createCartContainer(Context context, UndoMessageAdapter adapter, View.OnClickListener onClickListener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(ViewUtils.resolveColor(context, ThemeAttrs.backgroundAttr, DefaultColors.backgroundColor));
        if (adapter.showTopDivider) {
            addDivider(context, linearLayout);
        }
        bindCartItems(adapter, linearLayout, onClickListener);
        return linearLayout;
    }

    public static void bindCartItems(UndoMessageAdapter adapter, ViewGroup container, View.OnClickListener onClickListener) {
        // Each view is tagged with its item so that selection can map a child back to its
        // ListItem; only enabled items get the click listener.
        for (ListItem item : adapter.items) {
            View view = item.createView(container.getContext(), container);
            view.setTag(item);
            if (item.isEnabled()) {
                view.setOnClickListener(onClickListener);
            }
            container.addView(view);
            ViewHelper.applyRipple(view);
        }
        container.setPadding(0, 0, 0, 0);
    }

    /**
     * searches for the index of a given item by the id
     *
     * @param id
     * @return the index of the item or -1
     */
    public static int findItemPosition(UndoMessageAdapter adapter, long id) {
        // A linear scan that returns the first match. An id of -1 is never matched, so it returns
        // -1 at once.
        if (id != -1) {
            for (int i = 0; i < adapter.getAdapter().getItemCount(); i++) {
                if (((ListItem) adapter.getAdapter().getItem(i)).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void attachSectionViews(UndoMessageAdapter adapter, View.OnClickListener onClickListener) {
        Context ctx = adapter.rootLayout.getContext();
        // A footer is built only for a non-empty item list; otherwise an already set
        // footerContainer is kept and laid out below.
        if (adapter.items != null && adapter.items.size() > 0) {
            adapter.footerContainer = createCartContainer(ctx, adapter, onClickListener);
        }

        if (adapter.footerContainer != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            // The id lets the recycler view and the shadow be placed ABOVE the footer by rule.
            adapter.footerContainer.setId(ViewIds.footerId);
            adapter.rootLayout.addView(adapter.footerContainer, lp);

            // Bottom padding equal to the navigation bar height keeps footer items clear of the
            // bar when the layout draws under it.
            if ((adapter.fullscreen || adapter.drawUnderNavBar) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                adapter.footerContainer.setPadding(0, 0, 0, ViewUtils.navigationBarHeight(ctx));
            }

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) adapter.recyclerView.getLayoutParams();
            rlp.addRule(RelativeLayout.ABOVE, ViewIds.footerId);
            adapter.recyclerView.setLayoutParams(rlp);

            if (adapter.showFooterShadow) {
                adapter.footerShadowView = new View(ctx);
                adapter.footerShadowView.setBackgroundResource(Drawables.footerShadow);
                adapter.rootLayout.addView(adapter.footerShadowView, ViewGroup.LayoutParams.MATCH_PARENT, ctx.getResources().getDimensionPixelSize(Dimens.footerShadowHeight));

                RelativeLayout.LayoutParams rlpShadow = (RelativeLayout.LayoutParams) adapter.footerShadowView.getLayoutParams();
                rlpShadow.addRule(RelativeLayout.ABOVE, ViewIds.footerId);
                adapter.footerShadowView.setLayoutParams(rlpShadow);
            }

            // Gives the recycler view extra bottom padding while keeping its left, top and right
            // padding.
            adapter.recyclerView.setPadding(adapter.recyclerView.getPaddingLeft(), adapter.recyclerView.getPaddingTop(), adapter.recyclerView.getPaddingRight(), ctx.getResources().getDimensionPixelSize(Dimens.footerPadding));
        }

        if (adapter.footerView != null) {
            if (adapter.recyclerView == null) {
                // footerView and headerView are added through the recycler view's section
                // adapters, so both need a recycler view.
                throw new RuntimeException("can't use a footerView without a recyclerView");
            }

            // A sticky footer is positioned BOTTOM; otherwise it is positioned NONE.
            if (adapter.footerSticky) {
                adapter.getFooterAdapter().addItems(new ListItem[]{new SectionBuilder().setView(adapter.footerView).setPosition(SectionBuilder.SectionPosition.BOTTOM)});
            } else {
                adapter.getFooterAdapter().addItems(new ListItem[]{new SectionBuilder().setView(adapter.footerView).setPosition(SectionBuilder.SectionPosition.NONE)});
            }
        }
    }

    /**
     * this attaches the additional header to the layout and modifies the recyclerView padding if needed
     */
    public static void attachHeader(UndoMessageAdapter adapter) {
        // A fixed header stays outside the list at the top of rootLayout. Otherwise the view is
        // added as a scrolling section item, with bottom padding and stickiness taken from the
        // source's config.
        if (adapter.cartSource != null) {
            if (adapter.headerFixed) {
                adapter.fixedHeaderView = adapter.cartSource.createView();
            } else {
                adapter.headerView = adapter.cartSource.createView();

                HeaderConfig config = adapter.cartSource.config;
                adapter.headerBottomPadding = config.bottomPadding;
                adapter.headerSticky = config.sticky;
            }
        }

        if (adapter.fixedHeaderView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            adapter.fixedHeaderView.setId(ViewIds.headerId);
            // Index 0 puts the header first among rootLayout's children.
            adapter.rootLayout.addView(adapter.fixedHeaderView, 0, lp);

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) adapter.recyclerView.getLayoutParams();
            rlp.addRule(RelativeLayout.BELOW, ViewIds.headerId);
            adapter.recyclerView.setLayoutParams(rlp);

            adapter.fixedHeaderView.setBackgroundColor(ViewUtils.resolveColor(adapter.context, ThemeAttrs.backgroundAttr, DefaultColors.backgroundColor));

            if (adapter.headerElevated) {
                // Before Lollipop there is no view elevation, so a shadow view 4 dp tall is placed
                // below the header instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    adapter.fixedHeaderView.setElevation(ViewUtils.dp(4, adapter.context));
                } else {
                    View elevationView = new View(adapter.context);
                    elevationView.setBackgroundResource(Drawables.headerShadow);
                    adapter.rootLayout.addView(elevationView, ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtils.dp(4, adapter.context));

                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) elevationView.getLayoutParams();
                    lp2.addRule(RelativeLayout.BELOW, ViewIds.headerId);
                    elevationView.setLayoutParams(lp2);
                }
            }
            adapter.recyclerView.setPadding(0, 0, 0, 0);
        }

        if (adapter.headerView != null) {
            if (adapter.recyclerView == null) {
                throw new RuntimeException("can't use a headerView without a recyclerView");
            }

            if (adapter.headerSticky) {
                adapter.getHeaderAdapter().addItems(new ListItem[]{new SectionBuilder().setView(adapter.headerView).setTopPadding(adapter.headerTopPadding).setBottomPadding(adapter.headerBottomPadding).setPosition(SectionBuilder.SectionPosition.TOP)});
            } else {
                adapter.getHeaderAdapter().addItems(new ListItem[]{new SectionBuilder().setView(adapter.headerView).setTopPadding(adapter.headerTopPadding).setBottomPadding(adapter.headerBottomPadding).setPosition(SectionBuilder.SectionPosition.NONE)});
            }
            // Top padding is zeroed for the scrolling header; the other sides are kept.
            adapter.recyclerView.setPadding(adapter.recyclerView.getPaddingLeft(), 0, adapter.recyclerView.getPaddingRight(), adapter.recyclerView.getPaddingBottom());
        }
    }

    /**
     * called everytime an item in the DrawerLayout is selected
     *
     * @param item
     * @param view
     * @param fireOnClick
     */
    public static void onItemSelected(UndoMessageAdapter adapter, ListItem item, View view, Boolean fireOnClick) {
        boolean result = false;

        //we deselect all other items if the new one may be selected
        boolean selectable = true;
        // Separators that are not removable are not selected. Other items, null included, clear
        // the old selection and mark the given view activated and selected.
        if (item != null && item instanceof ListSeparator && !item.isRemovable()) {
            selectable = false;
        }

        if (selectable) {
            //deselect all other items
            adapter.clearSelection();

            //set the current item active
            view.setActivated(true);
            view.setSelected(true);
            adapter.getAdapter().notifyItemsChanged();

            if (adapter.footerContainer != null && adapter.footerContainer instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) adapter.footerContainer;
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    if (linearLayout.getChildAt(i) == view) {
                        break;
                    }
                }
            }
        }

        // With fireOnClick null, neither click listeners nor dismissal run. Otherwise the item's
        // own listener runs first and adapter.itemListener then overwrites its result, both
        // receiving position -1. A false final result dismisses the selection; for example, the
        // item listener returning true and then the adapter listener returning false still
        // dismisses.
        if (fireOnClick != null) {
            if (fireOnClick) {
                if (item instanceof ClickableItem) {
                    ClickableItem clickableItem = ((ClickableItem) item);
                    if (clickableItem.getClickListener() != null) {
                        result = clickableItem.getClickListener().onItemClick(view, -1, item);
                    }
                }

                if (adapter.itemListener != null) {
                    result = adapter.itemListener.onItemClick(view, -1, item);
                }
            }

            if (!result) {
                adapter.dismissSelection();
            }
        }
    }

    public static DrawerLayout.LayoutParams applyDrawerMargins(UndoMessageAdapter adapter, DrawerLayout.LayoutParams lp) {
        // For drawers at RIGHT or END, the margin moves to the left side. drawerGravity is
        // compared only after the null check because it unboxes.
        if (lp != null && adapter.drawerGravity != null && (adapter.drawerGravity == Gravity.RIGHT || adapter.drawerGravity == Gravity.END)) {
            lp.rightMargin = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginEnd(0);
            }

            lp.leftMargin = adapter.context.getResources().getDimensionPixelSize(Dimens.drawerMargin);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(adapter.context.getResources().getDimensionPixelSize(Dimens.drawerMargin));
            }
        }

        if (lp != null) {
            // A drawerWidth of -1 or less means ViewHelper's default width is used; a null lp is
            // returned unchanged.
            if (adapter.drawerWidth > -1) {
                lp.width = adapter.drawerWidth;
            } else {
                lp.width = ViewHelper.getDrawerWidth(adapter.context);
            }
        }
        return lp;
    }

    /**
     * Auto select the item at specific position.
     */
    public static void selectItemAt(UndoMessageAdapter adapter, int position, Boolean fireOnClick) {
        // Position is valid
        if (position > -1 && adapter.footerContainer != null) {
            if (adapter.footerContainer instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) adapter.footerContainer;
                // Child 0 is the divider when showTopDivider is set, so the position is shifted by
                // one. Example: position 0 selects child 1.
                if (adapter.showTopDivider) {
                    position++;
                }
                // Has child at position
                if (linearLayout.getChildCount() > position && position >= 0) {
                    onItemSelected(adapter, (ListItem) linearLayout.getChildAt(position).getTag(), linearLayout.getChildAt(position), fireOnClick);
                }
            }
        }
    }
}
