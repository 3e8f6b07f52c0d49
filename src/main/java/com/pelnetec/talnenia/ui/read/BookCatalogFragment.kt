/*
 * Shows a book's table of contents as a flat list built from a tree of BookCatalogEntity nodes. On
 * view creation it takes the tree and data holder from a parent BookCatalogFragment2 and expands
 * the branch leading to currentPath. It then flattens a copy by inserting the children of expanded
 * nodes after their parent and gives the result to BookCatalogAdapter. BookCatalogHolder reads
 * currentPath and catalogItems back and repeats the flattening whenever a node is toggled.
 */
package com.pelnetec.talnenia.ui.read

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.entity.BookCatalogEntity
import app.holder.DispatchHolder
import app.task.DispatchRunnable
import app.tts4.TrackedFragment
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R

class BookCatalogFragment : TrackedFragment() {

    private lateinit var dataRecycleView: CustomRecyclerView
    private lateinit var bookCatalogAdapter: BookCatalogAdapter
    private lateinit var catalogHost: DispatchHolder
    /**
     * Set from the arg_current_path argument, and empty when that argument is absent. It is
     * compared case-sensitively with node paths to choose the node to open and highlight.
     */
    var currentPath: String = ""
    var catalogItems = ArrayList<BookCatalogEntity>()

    fun getRecyclerView(): CustomRecyclerView = dataRecycleView

    fun getAdapter(): BookCatalogAdapter = bookCatalogAdapter

    /**
     * True when currentPath equals the path of any node at any depth under the given list; a null
     * list gives false.
     */
    fun hasCurrentPath(children: ArrayList<BookCatalogEntity>?): Boolean {
        if (children == null) return false
        for (child in children) {
            if (child.path.equals(currentPath, false) || hasCurrentPath(child.children)) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * Flattens the tree in place: after each node of this level that is expanded and has
         * children, those children are inserted, then the whole list is scanned again one level
         * deeper. Example: roots B and A, with A expanded and holding a1 and a2; A sits at index
         * 1, so a1 and a2 go in at 2, giving B, A, a1, a2.
         */
        fun expandChildren(level: Int, children: ArrayList<BookCatalogEntity>) {
            var i = 0
            val size = children.size
            while (i < size) {
                val node = children[i]
                val childList = node.children
                if (!childList.isNullOrEmpty() && node.expanded && node.level == level) {
                    children.addAll(i + 1, childList)
                    expandChildren(level + 1, children)
                }
                i++
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        currentPath = arguments?.getString("arg_current_path") ?: ""
        // Without a BookCatalogFragment2 parent, catalogItems stays empty and catalogHost stays
        // uninitialized.
        val parent = parentFragment as? BookCatalogFragment2
        if (parent != null) {
            catalogItems = parent.catalogItems
            catalogHost = parent.dataSource
        }

        val root = inflater.inflate(R.layout.fragment_child_book_catalog_layout, container, false)
        dataRecycleView = root.findViewById(R.id.book_notes_catalog_RecyclerView)
        root.findViewById<TextView>(R.id.book_notes_catalog_TextView).setPadding(0, 0, 0, 0)
        val pool = getRecyclerView().recycledViewPool
        getRecyclerView().setRecycledViewPool(pool)
        getRecyclerView().layoutManager?.setAutoMeasureEnabled(false)
        getRecyclerView().setHasFixedSize(true)
        bookCatalogAdapter = BookCatalogAdapter(this, pool)
        getRecyclerView().adapter = getAdapter()
        markCurrentPath(catalogItems)

        // A copy is flattened so that catalogItems keeps only the tree roots; the holder repeats
        // this copy-and-expand on each toggle.
        val expanded = ArrayList<BookCatalogEntity>()
        expanded.addAll(catalogItems)
        expandChildren(1, expanded)
        getAdapter().setItems(expanded)

        // Posts DispatchRunnable with code 12 after 10 ms, so it runs only after this view has
        // been returned.
        Handler().postDelayed(
            DispatchRunnable(12, this),
            10L
        )

        return root
    }

    /**
     * Sets expanded along the branch to the node whose path equals currentPath (case-sensitive) and clears it on every node
     * visited before that. The loop stops at the first hit, so later siblings keep their old
     * flags. For a node with children, a hit in the recursion also sets found.
     */
    fun markCurrentPath(children: ArrayList<BookCatalogEntity>): Boolean {
        var found = false
        for (node in children) {
            if (node.path.equals(currentPath, false)) {
                found = true
                node.expanded = true
            } else {
                node.expanded = false
            }
            val childList = node.children
            if (childList.isNullOrEmpty()) {
                if (node.path.equals(currentPath, false)) {
                    found = true
                    node.expanded = true
                } else {
                    node.expanded = false
                }
            } else {
                found = markCurrentPath(childList) || found
                if (found) node.expanded = true
            }
            if (found) break
        }
        return found
    }
}
