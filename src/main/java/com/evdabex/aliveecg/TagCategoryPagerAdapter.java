/*
 * Supplies a pager with one TagCategoryFragment per tag category, titled by the category name.
 * Each fragment the pager instantiates is remembered by position, so callers can reach the live
 * page, and is forgotten when the pager destroys it. setCategories swaps the list; because every
 * item reports POSITION_NONE, all pages are then rebuilt.
 */
package com.evdabex.aliveecg;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evdabex.commonresources.view.TagsLayout;
import com.evdabex.data.models.TagCategory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TagCategoryPagerAdapter extends FragmentPagerAdapter
{
  private final TagsLayout tagsLayout;
  /**
   * Filled in instantiateItem and emptied in destroyItem, so it tracks only the pages the pager
   * currently holds.
   */
  private final Map<Integer, Fragment> fragmentCache = new WeakHashMap<>();
  private List<TagCategory> categories = Collections.emptyList();

  public TagCategoryPagerAdapter(FragmentManager fm, TagsLayout tagsLayout)
  {
    // This behavior resumes only the visible page; the other pages stay started but not resumed.
    super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.tagsLayout = tagsLayout;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    fragmentCache.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount()
  {
    return categories.size();
  }

  @Override
  public int getItemPosition(Object object)
  {
    // Reporting every item as gone makes notifyDataSetChanged re-instantiate all pages after the
    // list changes.
    return POSITION_NONE;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    TagCategory category = categories.get(position);
    return null != category? category.getName(): null;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    // The superclass either reuses an existing fragment found by item id or calls getItem, and the
    // result is cached for getFragmentAt.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    fragmentCache.put(position, fragment);
    return fragment;
  }

  @Override
  public Fragment getItem(int position)
  {
    // Called only when no fragment exists yet for this item id.
    return TagCategoryFragment.newInstance(position, categories.get(position), tagsLayout);
  }

  @Override
  public long getItemId(int position)
  {
    TagCategory category = categories.get(position);
    // FragmentPagerAdapter tags fragments with this id, so a category keeps its fragment even when
    // it changes position. A null category falls back to its position.
    return null != category? category.getId(): position;
  }

  public int indexOfCategory(String catId)
  {
    // A linear scan returns the first matching position, or -1 when no category matches, including
    // when the list is empty.
    int position = -1;
    List<TagCategory> categories = this.categories;
    for (int i = 0, categoriesSize = categories.size(); i < categoriesSize; i++)
    {
      TagCategory category = categories.get(i);
      if (category.getCatId().equals(catId))
      {
        position = i;
        break;
      }
    }
    return position;
  }

  public Fragment getFragmentAt(int position)
  {
    // Returns null for positions that were never instantiated or have been destroyed.
    return fragmentCache.get(position);
  }

  public void setCategories(List<TagCategory> newCategories)
  {
    // A null list is ignored and the current categories are kept.
    if (null != newCategories)
    {
      this.categories = newCategories;
      notifyDataSetChanged();
    }
  }
}
