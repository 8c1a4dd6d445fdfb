package navigation

/**
 * The screens of the questionnaire, in the order a first run shows them.
 */
sealed class NavDestination {
    object Start : NavDestination()
    object Intro : NavDestination()
    object Questions : NavDestination()
    object Physician : NavDestination()
    object Complete : NavDestination()
}
