/*
 * Lists a header row, one row per question and answer pair, and a citation row, all held in
 * CitationViewHolder. getItemViewType and onBindViewHolder both treat position 0 as the header and
 * the last position as the citation, so middle rows map to list index position minus 1. Answers
 * come either straight from answerList or, when styled text is enabled, from string resources
 * named by styledStringName followed by the row position. onCreateViewHolder picks a layout per
 * type and shows the header label only when headerText matches a known string resource.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import logging.Logger2
import app.ui.viewholders.CitationViewHolder
import com.evdabex.aliveecg.R
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity

/**
 * questionList and answerList may differ in length; the longer list sets the row count, and a
 * missing entry binds as null.
 */
class DeterminationDetailsAdapter(
    private val questionList: List<String>,
    private val answerList: List<String>,
    private val headerText: String,
    private val headerViewColor: Int,
    private val isStyledText: Boolean,
    private val styledStringName: String?,
    private val ekgCitation: DeterminationDetailsActivity.Citation?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CitationViewHolder).run {
            when (position) {
                0 -> bindHeader(headerText, headerViewColor)
                itemCount - 1 -> bindCitation(isStyledText, ekgCitation)
                else -> {
                    var question: String? = null
                    var answer: CharSequence? = null


                    // Row 1 reads index 0. With 3 questions and 2 answers, row 3 gets
                    // questionList[2] and a null answer.
                    if (questionList.isNotEmpty() && questionList.size > position - 1) {
                        question = questionList[position - 1]
                    }

                    if (answerList.isNotEmpty() && answerList.size > position - 1) {
                        val styledString = styledStringName
                        if (!isStyledText || styledString.isNullOrEmpty()) {
                            answer = answerList[position - 1]
                        } else {
                            try {
                                val context = holder.itemView.context
                                // The resource name uses the row position, not the list index, so
                                // styledStringName abc at row 2 looks up abc2. An unknown name
                                // gives identifier 0, getText throws, the error is logged and the
                                // answer stays null.
                                val identifier = context.resources.getIdentifier(
                                    "$styledString$position",
                                    "string",
                                    context.packageName
                                )
                                answer = context.getText(identifier)
                            } catch (t: Exception) {
                                Logger2.e(t, "DeterminationDetailsAdapter: Error in getting string from array")
                            }
                        }
                    }
                    bindQuestion(question, answer)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_research_consent_content, parent, false)
        // Types 0, 1 and 2 match getItemViewType; any other value keeps the content layout
        // inflated above.
        when (viewType) {
            // Header
            0 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_research_consent_content, parent, false)
                val headerTextView = view.findViewById<TextView>(R.id.card_header)
                headerTextView.isVisible = (headerText == parent.context.getString(R.string.card_header_title))
            }
            // Question
            1 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_determination_question, parent, false)
            }
            // Citation
            2 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_citations, parent, false)
            }
        }
        return CitationViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0  //Header
            itemCount - 1 -> 2 // Citation
            else -> 1 //Question
        }
    }

    /**
     * With 3 questions and 3 answers this gives 5 rows: the header, three middle rows and the
     * citation. Each middle row binds one question and its answer.
     */
    override fun getItemCount() = maxOf(questionList.size, answerList.size) + 2
}
