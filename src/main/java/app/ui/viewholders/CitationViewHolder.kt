/*
 * RecyclerView holder that fills one row layout as a citation, a header or a question-and-answer
 * item, depending on which bind method the adapter calls. Views are looked up by id on every bind
 * call instead of being cached. The citation and question binds hide the views whose data is empty
 * or absent, so a recycled row never shows stale sections.
 */
package app.ui.viewholders

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.ClickListener
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import com.evdabex.ecg.record.EcgUtils

class CitationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindCitation(showResourceBtn: Boolean, ekgCitation: DeterminationDetailsActivity.Citation?) {
        val resourceButton = itemView.findViewById<Button>(ResourceIds.resourceButton)
        if (showResourceBtn) {
            resourceButton.visibility = View.VISIBLE
        } else {
            resourceButton.visibility = View.GONE
        }

        // A new listener replaces the old one on each bind, and it always opens the same external
        // page, whatever the citation.
        resourceButton.setOnClickListener(object: ClickListener() {
            override fun doClick(view: View) {
                EcgUtils.openInBrowser(view.context, "https://www.heart.org/en/health-topics/atrial-fibrillation/treatment-and-prevention-of-atrial-fibrillation/treatment-options-of-atrial-fibrillation-afib-or-af")
            }
        })

        // Text and link are set only when a citation exists. A recycled row keeps its old values,
        // but the section is hidden below.
        ekgCitation?.let {
            itemView.findViewById<TextView>(ResourceIds.citationText).text = ekgCitation.citationText()
            itemView.findViewById<View>(ResourceIds.citationLink).setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    EcgUtils.openInBrowser(v.context, ekgCitation.linkUrl())
                }
            })
        }

        itemView.findViewById<View>(ResourceIds.citationSection).visibility = if (ekgCitation == null) View.GONE else View.VISIBLE
    }

    fun bindHeader(headerText: String, color: Int) {
        itemView.findViewById<TextView>(ResourceIds.headerText).text = headerText
        itemView.findViewById<View>(ResourceIds.headerBar).setBackgroundColor(color)
    }

    /**
     * Each part of the question-and-answer pair is hidden on its own, so an answer can show
     * without a question.
     */
    fun bindQuestion(question: String?, answer: CharSequence?) {
        val textQn = itemView.findViewById<TextView>(ResourceIds.questionText)
        val textAn = itemView.findViewById<TextView>(ResourceIds.answerText)
        // TextUtils.isEmpty treats null and "" alike, so either one hides the question view.
        if (TextUtils.isEmpty(question)) {
            textQn.visibility = View.GONE
        } else {
            textQn.visibility = View.VISIBLE
            textQn.text = question
        }
        if (TextUtils.isEmpty(answer)) {
            textAn.visibility = View.GONE
        } else {
            textAn.visibility = View.VISIBLE
            // Newlines become <br /> before HTML parsing, because HTML collapses raw newlines. For
            // example, "a\nb" renders on two lines.
            var answerString = answer.toString()
            if (answerString.contains("\n"))
                answerString = answerString.replace("\n", "<br />")
            textAn.text = HtmlCompat.fromHtml(answerString, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }
}
