/*
 * Data-binding mapper for a module with no binding layouts of its own. Its layout table is empty,
 * so both getDataBinder overloads return null and getLayoutId returns 0 for every tag. Its BR
 * table holds a single entry. collectDependencies names the base-adapter mapper and the common
 * module's mapper as the mappers this one depends on.
 */
package com.evdabex.ecg.record;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty table, so get returns the SparseIntArray default of 0 for every id and the tag checks
     * below never run.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.evdabex.common.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // A value above 0 would mean the layout belongs to this module, and the bound root view
        // would then have to carry its layout tag.
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, so there is no index error
        // on empty input.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // This module has no data-binding layouts, so every tag, null included, maps to 0.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIdLookup.layoutIdsByTag.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Returns "_all" for id 0 and null for any other id, since the array holds only that
        // entry.
        return BrIdLookup.brNamesById.get(id);
    }

    /**
     * Holder class, so the map is built only when getLayoutId first touches it, following Java's
     * rule that a class is initialized on first use.
     */
    private static class LayoutIdLookup {
        static final java.util.HashMap<String, Integer> layoutIdsByTag = new java.util.HashMap<String, Integer>(0);
    }

    private static class BrIdLookup {
        static final android.util.SparseArray<String> brNamesById = new android.util.SparseArray<String>(1);

        static {
            brNamesById.put(0, "_all");
        }
    }
}
