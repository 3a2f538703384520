package unnamed;

/** Posted on the EventBus when a favourite is added or removed. */
public class FavouriteChangedEvent {
}
