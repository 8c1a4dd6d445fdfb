/*
 * Maps the single layout tk_standard_modal to its binding class, and resolves binding ids and
 * layout tags through two lookup tables. A layout id is first translated by layoutIdsByType to a
 * local code, 1 for this layout and 0 for anything else. Only code 1 yields a binding, and only
 * when the root view's tag equals the expected tag string. The nested holder classes load their
 * tables only when first read, and collectDependencies returns the other mapper this one depends
 * on.
 */
package com.evdabex.telekardia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.TkStandardModalBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, which is why a local code of 0 means this
   * mapper does not handle the layout.
   */
  private static final SparseIntArray layoutIdsByType = new SparseIntArray(1);

  static  {
    layoutIdsByType.put(R.layout.tk_standard_modal, 1);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    String tmpBrId = null;;
    tmpBrId = BrIdLookup.brNamesById.get(id);
    return tmpBrId;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIdsByType.get(layoutId);
    // Unknown layouts skip the tag check entirely and fall through to the null return.
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // On a known layout, any tag other than this exact string is an error rather than a null
          // result.
          if("layout/tk_standard_modal_0".equals(tag)) {
            return new TkStandardModalBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for tk_standard_modal is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0, the same "no layout" value used in getDataBinder.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutIdsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
      View[] views, int layoutId) {
    // This multi-view overload always returns null; it throws only when the layout is known and
    // the first view has no tag.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdsByType.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Holder class: the id-to-name table is built only when convertBrIdToString first runs.
   */
  private static class BrIdLookup {
    static final SparseArray<String> brNamesById = new SparseArray<String>(2);

    static {

      brNamesById.put(0, "_all");

      brNamesById.put(1, "tkStandardModal");

    }
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(1);

    static {

      layoutIdsByTag.put("layout/tk_standard_modal_0", R.layout.tk_standard_modal);

    }
  }
}
