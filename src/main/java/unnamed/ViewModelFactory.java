/*
 * Hands out a new DetailViewModel for any class that DetailViewModel can be assigned to, and
 * throws for every other view model class.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Makes the app's view models (DetailViewModel). */
public class ViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, and the unchecked
        // cast holds for them too.
        if (modelClass.isAssignableFrom(DetailViewModel.class)) {
            return (T) new DetailViewModel();
        }
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
