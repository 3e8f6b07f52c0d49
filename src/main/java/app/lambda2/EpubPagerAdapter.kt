/*
 * Creates, caches and removes one fragment per page for a ViewPager, keyed by page position as a
 * Long. instantiateItem and destroyItem queue adds and removes on one shared transaction, and
 * finishUpdate commits it at the end of each pager update. A state saved when a page is removed is
 * applied the next time that position is built, and so is a locator queued by callers. saveState
 * and restoreState write and read both fragments and saved states through a Bundle. setPrimaryItem
 * moves menu visibility and the user-visible hint to the page in front.
 */
package app.lambda2

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager
import app.tasks3.TextSettings
import com.google.android.gms.internal.measurement.g5_2
import direction.Layout
import direction.Locator
import navigation.NavigatorHolder
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.pager.R2EpubPageFragment
import pager.PagerAdapterBase
import sparse.LongSparseMap
import sparse.SparseMarkers
import kotlin.math.roundToInt

/**
 * Pager adapter that keeps its page fragments, their saved states and pending locators keyed by position.
 */
internal class EpubPagerAdapter(
    private val fragmentManager: FragmentManager,
    private val items: ArrayList<PageItem>
) : PagerAdapterBase() {

    /**
     * Opened lazily by instantiateItem or destroyItem, so all adds and removes of one pager update
     * share one transaction; finishUpdate commits it and resets it to null.
     */
    private var currentTransaction: FragmentTransaction? = null
    /**
     * Live page fragments keyed by position; destroyItem edits its raw key and value arrays
     * directly and marks freed slots with SparseMarkers.DELETED.
     */
    private val fragments = LongSparseMap<Fragment>()
    /**
     * States saved when an added page is destroyed; instantiateItem reuses them for the same
     * position, and saveState writes them out.
     */
    private val savedStates = LongSparseMap<Fragment.SavedState>()
    private var currentFragment: Fragment? = null
    private var pendingPrimary: Fragment? = null
    /**
     * When set, newly built R2EpubPageFragment pages get a zoom percentage taken from the
     * navigator's font scale.
     */
    var navigator: NavigatorHolder? = null
    /**
     * Locators waiting for a page; instantiateItem takes the one for its position, and
     * restoreState hands the rest to restored fragments and then empties the map.
     */
    val locators =  LongSparseMap<Locator>()

    override fun getCount(): Int = items.size

    override fun startUpdate(container: ViewGroup) {
        // Fragments are added to the container by its id, so a container with no id cannot host
        // pages.
        check(container.id != View.NO_ID) { "ViewPager with adapter $this requires a view id" }
    }

    override fun instantiateItem(container: ViewPager, position: Int): Any {
        val key: Long = position.toLong()
        // A fragment already held for this position, such as one put back by restoreState, is
        // returned as is, without opening a transaction.
        val existing = fragments.get(key)
        if (existing != null) {
            return existing
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }

        // The locator is used once; after removal, a later rebuild of this page starts without it.
        val currentLocator = locators.get(key)
        locators.remove(key)

        val fragment: Fragment = when (val item = items[position]) {
            is EpubReflowable -> {
                R2EpubPageFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("url", item.url)
                        putParcelable("link", item.link)
                        putParcelable("initialLocator", currentLocator)
                        putLong("positionCount", item.positionCount.toLong())
                    }
                }
            }
            is DualLinkItem -> {
                // Each half of the pair is kept only when both its link and url are non-null;
                // otherwise both of its bundle entries are null.
                val first = if (item.link != null && item.url != null) item.link to item.url else null
                val second = if (item.secondLink != null && item.secondUrl != null) item.secondLink to item.secondUrl else null

                LinkPairFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("firstLink", first?.first)
                        putParcelable("firstUrl", first?.second)
                        putParcelable("secondLink", second?.first)
                        putParcelable("secondUrl", second?.second)
                    }
                }
            }
        }

        // Only when s().b is Layout.REFLOWABLE and h.c is false, an R2EpubPageFragment gets the
        // font scale as a whole percentage: fontScale 1.25 gives 125, written to h and, if b is
        // present, to b's settings.textZoom.
        val holder = navigator
        if (holder != null) {
            val navigatorFrag = holder.fragment as EpubNavigatorFragment
            if (navigatorFrag.s().b == Layout.REFLOWABLE && !navigatorFrag.h.c) {
                val reflowable = fragment as? R2EpubPageFragment
                if (reflowable != null) {
                    val textSettings = (navigatorFrag.s().i.a.value) as TextSettings
                    val percentage = (textSettings.fontScale * 100).roundToInt()
                    reflowable.h = percentage
                    reflowable.b?.settings?.textZoom = percentage
                }
            }
        }

        // A state saved by destroyItem for this position is applied before the add, so the new
        // fragment starts from it.
        val savedState = savedStates.get(key)
        if (savedState != null) {
            @Suppress("DEPRECATION")
            fragment.setInitialSavedState(savedState)
        }
        // Pages start hidden from menus and not user-visible; setPrimaryItem turns both on for the
        // page in front.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false

        // The fragment is registered before the commit so destroyItem and saveState can find it;
        // its tag matches the bundle key used by saveState, e.g. position 3 gives "f3".
        fragments.put(key, fragment)
        currentTransaction!!.add(container.id, fragment, "f$key")

        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val deleted = SparseMarkers.DELETED
        val fragment = any as Fragment

        // Compact out deleted entries, then look the fragment up by identity to find its key
        if (fragments.garbage) {
            val size = fragments.rawSize
            val keys = fragments.keys
            val values = fragments.values
            var kept = 0
            // Live entries shift down in order over DELETED slots, and vacated value slots are
            // nulled: values [A, DELETED, B] with rawSize 3 become [A, B] with rawSize 2.
            for (i in 0 until size) {
                val value = values[i]
                if (value !== deleted) {
                    if (i != kept) {
                        keys[kept] = keys[i]
                        values[kept] = value
                        values[i] = null
                    }
                    kept++
                }
            }
            fragments.garbage = false
            fragments.rawSize = kept
        }
        // The caller gives only the fragment, so its key is found by an identity scan; the slot is
        // marked DELETED and garbage is set, so the next destroyItem compacts it.
        var index = -1
        for (i in 0 until fragments.rawSize) {
            if (fragments.values[i] === fragment) {
                index = i
                break
            }
        }
        val key: Long
        if (index != -1) {
            key = fragments.keyAt(index)
            val values = fragments.values
            if (values[index] !== deleted) {
                values[index] = deleted
                fragments.garbage = true
            }
        } else {
            key = -1L
        }

        // An added fragment's instance state is kept for the next instantiateItem at this key;
        // otherwise any old state for the key is dropped.
        if (fragment.isAdded) {
            val state = fragmentManager.saveFragmentInstanceState(fragment)
            if (state != null) {
                savedStates.put(key, state)
            }
        } else {
            savedStates.remove(key)
        }

        // The remove joins the pending transaction and runs when finishUpdate commits.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }
        currentTransaction!!.remove(fragment)
    }

    override fun isViewFromObject(view: View, any: Any): Boolean = (any as Fragment).view == view

    override fun finishUpdate(container: ViewGroup) {
        // Commits all queued adds and removes at once, allowing state loss, and clears the field
        // so the next update opens a new transaction.
        if (currentTransaction != null) {
            currentTransaction!!.commitNowAllowingStateLoss()
            currentTransaction = null
        }
    }

    override fun saveState(): Parcelable? {
        var savedState: Bundle? = null
        // Saved states are stored as a "states" array of keys plus one entry per key under its
        // decimal string, e.g. "3"; none of these keys starts with "f".
        if (savedStates.size() > 0) {
            savedState = Bundle().apply {
                val states = LongArray(savedStates.size())
                for (i in 0 until savedStates.size()) {
                    states[i] = savedStates.keyAt(i)
                    val item = savedStates.valueAt(i)
                    putParcelable(states[i].toString(), item)
                }
                putLongArray("states", states)
            }
        }

        // Each added fragment is stored through the FragmentManager under "f<key>"; the result is
        // null only when there are neither saved states nor added fragments.
        for (i in 0 until fragments.size()) {
            val fragment = fragments.valueAt(i)
            if (fragment.isAdded) {
                if (savedState == null) {
                    savedState = Bundle()
                }
                val key = fragments.keyAt(i)
                fragmentManager.putFragment(savedState, "f$key", fragment)
            }
        }

        return savedState
    }

    override fun restoreState(parcelable: Parcelable?, loader: ClassLoader?) {
        if (parcelable != null) {
            (parcelable as Bundle).apply {
                // The class loader is set before any parcelable is read back.
                classLoader = loader

                val states = getLongArray("states")
                // Both maps are emptied, so only what the bundle holds remains.
                savedStates.clear()
                fragments.clear()

                // Each key in "states" is read back from the entry named by its decimal string
                // through g5_2.q; a null result is skipped.
                states?.forEach { key ->
                    val savedState = g5_2.q(this, key.toString(), Fragment.SavedState::class.java) as Fragment.SavedState?
                    if (savedState != null) {
                        savedStates.put(key, savedState)
                    }
                }
                // Only keys starting with "f" name fragments; the rest of the key is the position
                // ("f3" gives 3), and each restored fragment starts hidden from menus.
                for (key in keySet()) {
                    if (key.startsWith("f")) {
                        val frag = fragmentManager.getFragment(this, key)
                        if (frag != null) {
                            frag.setMenuVisibility(false)
                            @Suppress("NAME_SHADOWING")
                            val key = key.substring(1).toLong()
                            fragments.put(key, frag)
                        }
                    }
                }
            }
        }

        // Runs even with no bundle: each locator whose position holds an R2EpubPageFragment is
        // passed to its o, and then every locator is cleared, including those with no such
        // fragment.
        val inner = locators
        for (i in 0 until inner.size()) {
            val inv = inner.keyAt(i)
            val loc = inner.valueAt(i)
            val f = fragments.get(inv)
            (f as? R2EpubPageFragment)?.o(loc)

        }
        inner.clear()
    }

    override fun setPrimaryItem(container: ViewPager, position: Int, any: Any) {

        if (pendingPrimary !== any) {
            pendingPrimary = any as Fragment
            val next = fragments.get((position + 1).toLong())
            val prev = fragments.get((position - 1).toLong())
        }

        // The page in front gains menu visibility and the user-visible hint, and the previous page
        // loses both; a repeat call for the same fragment changes nothing.
        val fragment = any as Fragment
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment!!.setMenuVisibility(false)
                currentFragment!!.userVisibleHint = false
            }
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentFragment = fragment
        }
    }
}
