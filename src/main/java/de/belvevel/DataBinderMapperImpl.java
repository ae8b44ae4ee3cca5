package de.belvevel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.belvevel.databinding.StaticLayoutBinding;

import de.bitiba.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps layout resource ids to indices 1 to 3. SparseIntArray.get returns 0 for a layout not
     * listed here. The capacity matches the three entries.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        layoutIds.put(R.layout.layout_toolbar, 1);
        layoutIds.put(R.layout.layout_toolbar_search_home, 2);
        layoutIds.put(R.layout.layout_toolbar_text, 3);
    }

    /**
     * The tag data binding gives each listed layout's root, indexed like layoutIds (1 to 3).
     */
    private static final String[] layoutTags = {
            "layout/layout_toolbar_0", "layout/layout_toolbar_search_home_0", "layout/layout_toolbar_text_0"};

    private static final Map<String, Integer> layoutIdsByTag = new HashMap<>(3);

    /**
     * The binding ids (BR) of this module: only _all, as no layout declares a variable.
     */
    private static final SparseArray<String> brIds = new SparseArray<>(1);

    static {
        layoutIdsByTag.put("layout/layout_toolbar_0", R.layout.layout_toolbar);
        layoutIdsByTag.put("layout/layout_toolbar_search_home_0", R.layout.layout_toolbar_search_home);
        layoutIdsByTag.put("layout/layout_toolbar_text_0", R.layout.layout_toolbar_text);
        brIds.put(0, "_all");
    }

    /**
     * The listed layouts declare no variables, so each is bound by a StaticLayoutBinding; its root
     * must carry the layout's tag. Other layouts are not this module's: null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (layoutTags[localizedLayoutId - 1].equals(tag)) {
                return new StaticLayoutBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for " + layoutTags[localizedLayoutId - 1]
                    + " is invalid. Received: " + tag);
        }
        return null;
    }

    /**
     * Only merge layouts are bound from several root views, and none of the listed layouts is one.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer layoutId = layoutIdsByTag.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return brIds.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> binders = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is listed so its bindings are resolved too.
        binders.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return binders;
    }
}
