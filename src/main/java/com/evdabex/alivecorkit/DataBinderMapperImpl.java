/*
 * Data binding mapper for a module with no bound layouts of its own. collectDependencies hands the
 * framework the four mappers of the modules it builds on, while its own lookups resolve nothing.
 * Because the tag map is empty, both getDataBinder overloads end by returning null.
 */
package com.evdabex.alivecorkit;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Left empty, so get returns its default of 0 for every layout id and the tag checks below never
   * throw.
   */
  private static final SparseIntArray tagRequiredLayouts;

  static  {
    tagRequiredLayouts = new SparseIntArray(0);

  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of four matches the number of mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.evdabex.common.DataBinderMapperImpl());
    result.add(new com.evdabex.ecg.record.DataBinderMapperImpl());
    result.add(new com.evdabex.kiwi.publicrecordapicommon.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {


    // A stored value above zero would mark the layout as needing a tagged root view.
    if(tagRequiredLayouts.get(layoutId) > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }

    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
                                       int layoutId) {
    // Returning early on a null or empty array keeps views[0] from being read.
    if(views == null || views.length == 0) {
      return null;
    }


    if(tagRequiredLayouts.get(layoutId) > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }

    return null;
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
