package shared

/**
 * A tags-and-notes screen that its host can ask to save, as its own save button would.
 */
interface TagsAndNotesListener {
    fun performSave()
}
