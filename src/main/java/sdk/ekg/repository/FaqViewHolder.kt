/*
 * Fills the three FAQ row layouts. The adapter chooses which bind method to call from the row
 * position, and each method looks up its views by id on every bind.
 */
package sdk.ekg.repository

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DebouncedClickListener
import com.evdabex.ecg.record.EcgUtils
import sdk.ekg.R

class FaqViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindHeader(headerText: String, headerColor: Int){
        itemView.findViewById<TextView>(R.id.faq_header_text).text = headerText
        itemView.findViewById<View>(R.id.faq_header_color).setBackgroundColor(headerColor)
    }

    fun bindQuestionAnswer(question: String?, answer: CharSequence?){
        val questionTextView = itemView.findViewById<TextView>(R.id.faq_question_text)
        val answerTextView = itemView.findViewById<TextView>(R.id.faq_answer_text)
        // A null or empty text hides its TextView. Otherwise the view is made visible again, so a
        // recycled row does not keep a hidden state from an earlier bind.
        if(TextUtils.isEmpty(question)){
            questionTextView.visibility = View.GONE
        }else{
            questionTextView.visibility = View.VISIBLE
            questionTextView.text = question
        }
        if(TextUtils.isEmpty(answer)){
            answerTextView.visibility = View.GONE
        }else{
            answerTextView.visibility = View.VISIBLE
            // The answer is turned into a plain string before HTML parsing, so any styling spans
            // in a resource CharSequence are dropped, and only the HTML markup in the text gives
            // styling.
            answerTextView.text = Html.fromHtml(answer.toString())
        }
    }

    fun bindLinkButton(showLinkButton: Boolean){
        val linkButton = itemView.findViewById<Button>(R.id.faq_link_button)
        linkButton.visibility = if(showLinkButton){
            View.VISIBLE
        }else{
            View.GONE
        }
        // The listener is set even when the button is hidden, and it always opens the same fixed
        // page, whatever answer prefix the adapter was given. DebouncedClickListener here is the
        // class imported from app.dialog, not the one in this package.
        linkButton.setOnClickListener(object : DebouncedClickListener(){
            override fun onDebouncedClick(v: View) {
                EcgUtils.openInBrowser(v.context, "https://www.heart.org/en/health-topics/atrial-fibrillation/treatment-and-prevention-of-atrial-fibrillation/treatment-options-of-atrial-fibrillation-afib-or-af")
            }
        })
    }

}
