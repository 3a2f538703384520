package unnamed;

/** What a HomeContentGroup's row holds. */
public enum ContentType {
    EPISODE
}
