package chatmode

/**
 * The mode the chat screens run in; Ask is the Ask Kardia conversation.
 */
enum class ChatMode {
    Ask
}

/**
 * The key of the current chat mode, such as "ask_mode", shared by the chat screens.
 */
object ChatModeState {
    var currentMode: String? = null
}
