package bookshelf

/** Whether the category tab prompts the user, and if not, the first reason that ruled it out. */
sealed interface CategoryPrompt {
    data object LoggedOut : CategoryPrompt
    data object Dismissed : CategoryPrompt
    data object Scheduled : CategoryPrompt
    data object NoValidBooks : CategoryPrompt
    data object Show : CategoryPrompt
}
