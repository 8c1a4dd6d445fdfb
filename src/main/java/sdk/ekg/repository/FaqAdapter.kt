/*
 * Feeds an FAQ list to a RecyclerView: a header row at position 0, one question-answer row per
 * list index, and a link-button row at the end. getItemViewType maps positions to view types 0, 1
 * and 2, which onCreateViewHolder inflates. onBindViewHolder repeats the same position rules to
 * call the matching bind method on the single FaqViewHolder type. A row at position p reads index
 * p-1 of the question and answer lists.
 */
package sdk.ekg.repository

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import logging.Logger2
import sdk.ekg.R

class FaqAdapter(
    private val questionList: List<String>,
    private val answerList: List<String>,
    private val headerText: String,
    private val headerColor: Int,
    private val showLinkButton: Boolean,
    private val answerLinkPrefix: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val faqViewHolder = holder as FaqViewHolder
        if(position == 0){
            //Header
            faqViewHolder.bindHeader(headerText, headerColor)
            return
        }else if(position == (itemCount-1)){
            //Learn More Button
            faqViewHolder.bindLinkButton(showLinkButton)
            return
        }

        // If one list is shorter, its entry is null for the extra rows, and the view holder hides
        // the empty view. For example, with 3 questions and 2 answers, position 3 gets question
        // index 2 and a null answer.
        val question = if(questionList.isNotEmpty() && questionList.size > position-1){
            questionList[position-1]
        }else{
            null
        }

        var answer : CharSequence? = null
        if(answerList.isNotEmpty() && answerList.size > position-1){
            val answerLinkPrefixValue = answerLinkPrefix
            // When the button is shown and a prefix is set, the answer comes from a string
            // resource named prefix plus position, not position-1. For example, prefix "ans_" at
            // position 1 looks up "ans_1". answerList then only decides whether this row gets an
            // answer.
            if(showLinkButton && answerLinkPrefixValue?.isNotEmpty() == true){
                val context : Context = holder.itemView.context
                try{
                    // getIdentifier returns 0 when no such resource exists, and getText(0) then
                    // throws, so the catch leaves the answer null.
                    val id = context.resources.getIdentifier(answerLinkPrefixValue+position, "string", context.packageName)
                    answer = context.getText(id)
                }catch (e: Exception){
                    Logger2.logger.errorWithException(e, "DeterminationDetailsAdapter: Error in getting string from array")
                }
            }else{
                answer = answerList[position-1]
            }
        }

        //Question Answer
        faqViewHolder.bindQuestionAnswer(question, answer)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any unknown view type falls back to the header layout.
        val view = when (viewType) {
            0 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.faq_header_item, parent, false)
            }
            1 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.faq_question_answer_item, parent, false)
            }
            2 -> {
                LayoutInflater.from(parent.context).inflate(R.layout.faq_link_button_item, parent, false)
            }
            else -> {
                LayoutInflater.from(parent.context).inflate(R.layout.faq_header_item, parent, false)
            }
        }
        return FaqViewHolder(view)
    }

    /**
     * With both lists empty, itemCount is 2, so only the header and the button rows exist.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position == 0) {
            //Header
            0
        }else if(position == (itemCount-1)){
            //Learn More Button
            2
        }else {
            //Question Answer
            1
        }
    }

    override fun getItemCount(): Int {
        // One row per question-answer pair plus header and button. For example, 3 questions and 3
        // answers give 5 rows.
        val totalCount = maxOf(questionList.size, answerList.size) + 2
        return totalCount
    }

}
