/*
 * Data-binding mapper for a module with no binding layouts of its own. Both getDataBinder
 * overloads return null, tags map to 0, and only BR id 0 has a name. collectDependencies returns
 * the base-adapters mapper and two other modules' mappers for the data-binding framework to
 * consult.
 */
package com.evdabex.kiwi.publicrecordapicommon;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Nothing is ever put here, so get yields its default 0 for every layout id and neither tag
     * check runs.
     */
    private static final SparseIntArray tagRequiredViews = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (tagRequiredViews.get(layoutId) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
            return null;
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null and empty arrays skip the check before views[0] is read.
        if (views != null && views.length != 0 && tagRequiredViews.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
            return null;
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(3);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.evdabex.common.DataBinderMapperImpl());
        arrayList.add(new com.evdabex.ecg.record.DataBinderMapperImpl());
        return arrayList;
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
        // SparseArray.get returns null for absent keys, so every id except 0 gives null.
        return BrIdLookup.brNamesById.get(id);
    }

    /**
     * Nested holders: each table is built when its class is first used, not when the mapper class
     * loads.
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
