/*
 * Builds the request body for a feedback survey: a list of question and answer pairs that Gson
 * writes under the key "userResponse".
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubmitFeedbackSurveyRequestInfo {

    @Expose
    @SerializedName(value = "userResponse")
    private List<FeedbackSurvey> userResponse;

    public List<FeedbackSurvey> getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(List<FeedbackSurvey> userResponse) {
        this.userResponse = userResponse;
    }

    /**
     * An inner class, so from outside it is created through an enclosing request, e.g. request.new
     * FeedbackSurvey("q1", "5"); the list keeps these pairs in the order added.
     */
    public class FeedbackSurvey{

        @Expose
        @SerializedName(value = "answer")
        private String answer;

        @Expose
        @SerializedName(value = "questionId")
        private String questionId;

        public FeedbackSurvey(){}

        public String getAnswer() {
            return answer;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        /**
         * Takes the question id first and the answer second, the reverse of the field declaration
         * order.
         */
        public FeedbackSurvey(String questionId,String answer) {
            this.answer = answer;
            this.questionId = questionId;
        }
    }
}
