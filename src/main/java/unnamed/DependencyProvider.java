package unnamed;

import android.content.Context;

/** Hands out the view model factory. */
public class DependencyProvider {
    public static final DependencyProvider provider = new DependencyProvider();

    public ViewModelFactory createFactory(Context context) {
        return new ViewModelFactory();
    }
}
