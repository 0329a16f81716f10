/*
 * The launcher: hosts the three tabs (Discover, Category, Home) in one container and switches them
 * from the bottom bar, keeping each fragment once it is made. A handbook chapter code handed in as
 * EXTRA_BAODIAN_MODULE opens the Category tab, which takes it through consumePendingBaodianModule.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.FeaturePrefs
import com.example.androidemptyproject.util.SeasonTaskPrefs

class MainActivity : AppCompatActivity() {

    private val tabs = listOf(R.id.tab_discover, R.id.tab_category, R.id.tab_home)
    private var pendingBaodianModule: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FeaturePrefs.init(this)
        SeasonTaskPrefs.init(this)
        DewSkipStore.init(this)
        setContentView(R.layout.activity_main)
        pendingBaodianModule = intent.getStringExtra(EXTRA_BAODIAN_MODULE)
        tabs.forEach { id -> findViewById<TextView>(id).setOnClickListener { showTab(id) } }
        showTab(if (pendingBaodianModule != null) R.id.tab_category else R.id.tab_discover)
    }

    /** 取出并清空暂存的宝典模块，只交出一次 */
    fun consumePendingBaodianModule(): String? = pendingBaodianModule.also { pendingBaodianModule = null }

    private fun showTab(tabId: Int) {
        val tag = tabId.toString()
        val fm = supportFragmentManager
        val existing = fm.findFragmentByTag(tag)
        val tx = fm.beginTransaction()
        // Hidden tabs are held at STARTED, so the shown tab is resumed again and its onResume refreshes it.
        fm.fragments.forEach { if (it !== existing) tx.hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED) }
        if (existing == null) tx.add(R.id.fragment_container, newTab(tabId), tag)
        else tx.show(existing).setMaxLifecycle(existing, Lifecycle.State.RESUMED)
        tx.commitNow()
        (existing as? CategoryFragment)?.applyPendingModule()
        tabs.forEach { id ->
            findViewById<TextView>(id).setTextColor(
                ContextCompat.getColor(this, if (id == tabId) R.color.tab_selected else R.color.tab_unselected)
            )
        }
    }

    private fun newTab(tabId: Int): Fragment = when (tabId) {
        R.id.tab_category -> CategoryFragment()
        R.id.tab_home -> HomeFragment()
        else -> DiscoverFragment()
    }

    companion object {
        const val EXTRA_BAODIAN_MODULE = "baodian_module"
    }
}
