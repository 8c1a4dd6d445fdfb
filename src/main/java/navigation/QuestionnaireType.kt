package navigation

/**
 * The questionnaire's steps, numbered in this order in the progress labels.
 */
enum class QuestionnaireType {
    GOALS,
    HEALTH,
    PHYSICIAN
}
