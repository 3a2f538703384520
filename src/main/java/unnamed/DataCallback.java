package unnamed;

/** A settings page's callback to its host (no page calls it). */
public interface DataCallback {
}
