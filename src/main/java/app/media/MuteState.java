package app.media;

/**
 * Whether a member's audio is muted; the type is the name of the event posted for the change.
 */
public enum MuteState {
    ON("audio:mute:on"), OFF("audio:mute:off");

    private final String type;

    MuteState(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
