package com.evdabex.common;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * With no entries, get returns 0 for every layoutId. Neither tag check can throw, and both
     * methods return null.
     */
    private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Registers the base adapters mapper so its bindings are also resolved.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (tagRequiredLayouts.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read.
        if (views == null || views.length == 0 || tagRequiredLayouts.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    /**
     * This module declares no binding variables of its own, so no id has a name here.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    /**
     * This module has no bound layouts of its own, so no tag maps to a layout id.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }
}
