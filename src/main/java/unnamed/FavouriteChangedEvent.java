package unnamed;

/** Posted on EventBus when favourites changed, so lists showing them reload. */
public class FavouriteChangedEvent {
}
