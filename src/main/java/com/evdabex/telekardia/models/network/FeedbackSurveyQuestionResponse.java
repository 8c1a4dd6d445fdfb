/*
 * Gson model for the feedback survey response: the common response fields come from
 * TeleKardiaApiCommonResponseInfo, and "result" holds a FeedbackQueriesResult. Its surveyQuestions
 * each carry their own answerChoices, with FeedbackLocalization lists at both the survey and the
 * question level. All nested types are non-static inner classes holding only fields with getters
 * and setters, so no validation, sorting or filtering happens here. Any key absent from the JSON
 * leaves its field null, lists included.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedbackSurveyQuestionResponse extends TeleKardiaApiCommonResponseInfo {
	@SerializedName("result")
	@Expose
	private FeedbackQueriesResult result;
	public FeedbackQueriesResult getResult() {
		return result;
	}

	public void setResult(FeedbackQueriesResult result) {
		this.result = result;
	}


	/**
	 * One selectable answer; as a non-static inner class, creating it in Java code needs an
	 * enclosing instance, e.g. response.new AnswerChoice().
	 */
	public class AnswerChoice {

		/**
		 * displayOrder is only stored, and lists keep the order of the JSON array, so code that
		 * shows choices by displayOrder must sort them itself.
		 */
		@SerializedName("displayOrder")
		@Expose
		private Integer displayOrder;
		@SerializedName("score")
		@Expose
		private Integer score;
		@SerializedName("id")
		@Expose
		private String id;
		@SerializedName("questionId")
		@Expose
		private String questionId;
		/**
		 * Deleted choices are not removed from answerChoices; callers must check getDeleted(),
		 * which returns null when the key is absent.
		 */
		@SerializedName("isDeleted")
		@Expose
		private Boolean isDeleted;

		public Boolean getDeleted() {
			return isDeleted;
		}

		public Integer getDisplayOrder() {
			return displayOrder;
		}

		public String getId() {
			return id;
		}

		public String getQuestionId() {
			return questionId;
		}

		public Integer getScore() {
			return score;
		}

		public void setDeleted(Boolean deleted) {
			isDeleted = deleted;
		}

		public void setDisplayOrder(Integer displayOrder) {
			this.displayOrder = displayOrder;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}

		public void setScore(Integer score) {
			this.score = score;
		}

	}


	/**
	 * One text entry tagged with a language; nothing here picks an entry by locale, so that choice
	 * is left to the caller.
	 */
	public class FeedbackLocalization {

		@SerializedName("id")
		@Expose
		private String id;
		@SerializedName("language")
		@Expose
		private String language;
		@SerializedName("textValue")
		@Expose
		private String textValue;

		public String getId() {
			return id;
		}

		public String getLanguage() {
			return language;
		}

		public String getTextValue() {
			return textValue;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public void setTextValue(String textValue) {
			this.textValue = textValue;
		}

	}

	public class FeedbackQueriesResult {

		@SerializedName("surveyQuestions")
		@Expose
		private List<SurveyQuestion> surveyQuestions = null;
		/**
		 * The JSON key "id" lands in feedbackId here, while the other nested types keep it in a
		 * field named id.
		 */
		@SerializedName("id")
		@Expose
		private String feedbackId;

		@SerializedName("subTitle")
		@Expose
		private String subTitle;

		@SerializedName("title")
		@Expose
		private String title;

		@SerializedName("localizationStrings")
		@Expose
		private List<FeedbackLocalization> localizationStrings = null;

		public String getFeedbackId() {
			return feedbackId;
		}

		public List<FeedbackLocalization> getLocalizationStrings() {
			return localizationStrings;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public List<SurveyQuestion> getSurveyQuestions() {
			return surveyQuestions;
		}

		public String getTitle() {
			return title;
		}

		public void setFeedbackId(String feedbackId) {
			this.feedbackId = feedbackId;
		}

		public void setLocalizationStrings(List<FeedbackLocalization> localizationStrings) {
			this.localizationStrings = localizationStrings;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}

		public void setSurveyQuestions(List<SurveyQuestion> surveyQuestions) {
			this.surveyQuestions = surveyQuestions;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	/**
	 * A question holds both questionId and id from separate JSON keys, and questionType and
	 * questionTypeId are stored independently with no check that they agree.
	 */
	public class SurveyQuestion {

		@SerializedName("questionId")
		@Expose
		private String questionId;
		@SerializedName("questionType")
		@Expose
		private String questionType;
		/**
		 * Integer rather than int, so an absent key yields null, and unboxing it in arithmetic or
		 * a switch throws NullPointerException.
		 */
		@SerializedName("questionTypeId")
		@Expose
		private Integer questionTypeId;

		@SerializedName("answerChoices")
		@Expose
		private List<AnswerChoice> answerChoices = null;

		@SerializedName("id")
		@Expose
		private String id;

		@SerializedName("displayOrder")
		@Expose
		private Integer displayOrder;

		@SerializedName("localizationStrings")
		@Expose
		private List<FeedbackLocalization> localizationStrings = null;

		public List<AnswerChoice> getAnswerChoices() {
			return answerChoices;
		}

		public Integer getDisplayOrder() {
			return displayOrder;
		}

		public String getId() {
			return id;
		}

		public List<FeedbackLocalization> getLocalizationStrings() {
			return localizationStrings;
		}

		public String getQuestionId() {
			return questionId;
		}

		public String getQuestionType() {
			return questionType;
		}

		public Integer getQuestionTypeId() {
			return questionTypeId;
		}

		public void setAnswerChoices(List<AnswerChoice> answerChoices) {
			this.answerChoices = answerChoices;
		}

		public void setDisplayOrder(Integer displayOrder) {
			this.displayOrder = displayOrder;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setLocalizationStrings(List<FeedbackLocalization> localizationStrings) {
			this.localizationStrings = localizationStrings;
		}

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}

		public void setQuestionType(String questionType) {
			this.questionType = questionType;
		}

		public void setQuestionTypeId(Integer questionTypeId) {
			this.questionTypeId = questionTypeId;
		}

	}

}
