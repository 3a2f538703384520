package unnamed;

import android.view.View;

import com.zalnotec.androidx.videoplayer.models.BaseModel;

/** Posted on the EventBus when one item's favourite state changes. */
public class ItemFavouriteEvent {
    public final boolean favourite;
    public final View view;
    public final BaseModel model;

    public ItemFavouriteEvent(boolean favourite, View view, BaseModel model) {
        this.favourite = favourite;
        this.view = view;
        this.model = model;
    }
}
