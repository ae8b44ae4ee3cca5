package de.belvevel;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import de.bitiba.R;

import java.util.ArrayList;
import java.util.List;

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

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> binders = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is listed so its bindings are resolved too.
        binders.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return binders;
    }
}
