/*
 * Maps layout ids and view tags to data binding classes for one layout, the standard modal, so the
 * androidx data binding runtime can build a ContentBinding from an inflated view. A static table
 * turns the layout id into a small index, and getDataBinder uses that index together with the
 * view's tag to pick the binding. getLayoutId goes the other way, from tag to layout id. Two
 * nested holder classes, loaded on first use, keep the reverse lookups for BR ids and tags, and
 * collectDependencies returns the base adapters mapper so lookups can also reach that library's
 * mapper.
 */
package com.evdabex.commonresources;

import app.binding.ContentBinding;
import res.CommonLayoutIds;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Layout id to local index, where index 1 is the standard modal; looking up an id that is not
     * in the table returns 0, which callers treat as unknown.
     */
    private static final SparseIntArray layoutIdToIndex = new SparseIntArray(1);

    static {
        layoutIdToIndex.put(CommonLayoutIds.standard_modal, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> dataBinderMappers = new ArrayList<>(1);
        dataBinderMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dataBinderMappers;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
                int layoutId) {
        int localizedLayoutId = layoutIdToIndex.get(layoutId);
        // SparseIntArray.get returns 0 for an absent key, so only known layouts pass this test;
        // any other id falls through to the null return.
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must match exactly, so a view inflated from any other variant of the
                    // layout throws here instead of returning null.
                    if("layout/standard_modal_0".equals(tag)) {
                        return new ContentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for standard_modal is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                                         View[] views,
                                         int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdToIndex.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked, and for a known layout with a tagged view the
            // method still ends at the null return.
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int id) {
        // SparseArray.get yields null for any id other than _all and viewModel.
        return BrIdLookup.brNamesById.get(id);
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIdLookup.layoutIdsByTag.get(tag);
        // An unknown tag gives null from the map and is turned into 0, the same result as a null
        // tag.
        return tmpVal == null ? 0 : tmpVal;
    }

    private static class BrIdLookup {
        static final SparseArray<String> brNamesById = new SparseArray<String>(2);

        static {
            brNamesById.put(app.BR._all, "_all");
            brNamesById.put(app.BR.viewModel, "viewModel");
        }
    }

    private static class LayoutIdLookup {
        static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(1);

        static {
            layoutIdsByTag.put("layout/standard_modal_0", CommonLayoutIds.standard_modal);
        }
    }
}
