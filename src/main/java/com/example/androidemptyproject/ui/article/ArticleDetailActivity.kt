/*
 * Shows one handbook article: its title, and its HTML content rendered as styled text. The
 * article id comes in the start intent; an unknown id shows the repository's message instead.
 */
package com.example.androidemptyproject.ui.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.FlowerBaodianRepository
import com.example.androidemptyproject.net.base.NetworkResult

import kotlinx.coroutines.launch

/**
 * The load runs once, in onCreate. Nothing in this class reloads the article.
 */
class ArticleDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        // The back control only finishes the activity and passes no result.
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.tv_title)
        val content = findViewById<TextView>(R.id.tv_content)
        // lifecycleScope cancels the load when the activity is destroyed, so the views are not
        // touched after that.
        lifecycleScope.launch {
            // A start intent without the extra yields id 0. A Failure shows its message in the
            // content view, and the title view keeps its layout text.
            when (val res = FlowerBaodianRepository().article(intent.getIntExtra(EXTRA_ID, 0))) {
                is NetworkResult.Success -> {
                    title.text = res.data.title
                    // In compact mode each block element, such as a paragraph, is separated by a
                    // single line break rather than a blank line.
                    content.text = HtmlCompat.fromHtml(res.data.content, HtmlCompat.FROM_HTML_MODE_COMPACT)
                }
                is NetworkResult.Failure -> content.text = res.message
            }
        }
    }

    companion object {
        /**
         * Both start and onCreate use this key. Open the screen through start so the id arrives
         * under the key that onCreate reads.
         */
        private const val EXTRA_ID = "article_id"

        fun start(ctx: Context, id: Int) {
            ctx.startActivity(Intent(ctx, ArticleDetailActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}
