package unnamed;

/** Posted on the EventBus when a movie, series or channel is added to or removed from favourites. */
public class FavouriteChangedEvent {
}
