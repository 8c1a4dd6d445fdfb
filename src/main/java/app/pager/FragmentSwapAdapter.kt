/*
 * Backs a ViewPager2 with a list of ready-made fragment instances, and uses each fragment's
 * hashCode as its item id so that getItemId and containsItem agree.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentSwapAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle)
    : FragmentStateAdapter(fragmentManager, lifecycle) {

    var fragments = mutableListOf<Fragment>()
        private set

    override fun containsItem(itemId: Long): Boolean {
        return fragments.any { it.hashCode().toLong() == itemId }
    }

    override fun createFragment(position: Int): Fragment = fragments[position]

    fun addFragment(index: Int, fragment: Fragment) {
        fragments.add(index, fragment)
        notifyItemInserted(index)
    }

    /**
     * A new instance gets a new id at this position, so the adapter drops the old fragment and its
     * saved state and creates the new one.
     */
    fun replaceFragment(index: Int, fragment: Fragment) {
        fragments[index] = fragment
        notifyItemChanged(index)
    }

    override fun getItemCount(): Int = fragments.size

    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

}
