package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalnotec.androidx.videoplayer.models.HomeContentGroup;

import java.util.ArrayList;

/**
 * The Netflix-style details' shared state, between NetflixMovieSeriesDetailFragment and its host:
 * the title's rows (a series' seasons with their episodes) and the row selected.
 */
public class DetailViewModel extends ViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
    private final MutableLiveData<Integer> selectedPosition = new MutableLiveData<>(0);
    private final MutableLiveData<ArrayList<HomeContentGroup>> contentGroups = new MutableLiveData<>();

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Integer> getSelectedPosition() {
        return selectedPosition;
    }

    public LiveData<ArrayList<HomeContentGroup>> getContentGroups() {
        return contentGroups;
    }

    public void selectPosition(int position) {
        selectedPosition.setValue(position);
    }

    /** The title's rows; source names where they come from ("category"). */
    public void setContentGroups(ArrayList<HomeContentGroup> groups, String source) {
        contentGroups.setValue(groups);
        loading.setValue(false);
    }
}
