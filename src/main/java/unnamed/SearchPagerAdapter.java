/*
 * The adapter builds each tab's fragment when it is asked for, from the type at that position,
 * records the latest instance in an array of count slots, and serves titles from a parallel list.
 * A type equal to the localized clear-tab title makes a ClearfavFragment for mediaType; any other
 * type makes a history list fragment for that type.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.fragments.ClearfavFragment;
import com.zalnotec.androidx.videoplayer.fragments.UniversalSearchHistoryLiveFragment;

import java.util.ArrayList;

/**
 * The tabs of the search, favourites and history screen: one list per media type ("live", "24_7",
 * "movie", "series") and, outside search, the clear tab (its type is the clear tab's title).
 */
public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private final int count;
    private final ArrayList<String> types;
    private final Activity activity;
    private final ArrayList<String> titles;
    private final String mediaType;
    private final Fragment[] fragments;

    public SearchPagerAdapter(FragmentManager fm, int count, ArrayList<String> types, Activity activity,
                              ArrayList<String> titles, String mediaType) {
        // Only the visible tab is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
        // The copies keep later changes to the caller's lists from shifting the tabs. Both lists
        // must hold at least count entries, or getItem and getPageTitle throw.
        this.types = new ArrayList<>(types);
        this.activity = activity;
        this.titles = new ArrayList<>(titles);
        this.mediaType = mediaType;
        this.fragments = new Fragment[count];
    }

    @Override
    public Fragment getItem(int position) {
        String type = types.get(position);
        if (type.equals(activity.getString(R.string.history_clear))) {
            // The activity must be a UniversalSearchHistoryLiveActivity here, or the cast throws.
            fragments[position] = ClearfavFragment.newInstance(mediaType, null, null, null, null,
                    (UniversalSearchHistoryLiveActivity) activity);
        } else {
            fragments[position] = UniversalSearchHistoryLiveFragment.newInstance(type);
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public int getTabCount() {
        return count;
    }

    /** The tab's fragment once it is made, else null. */
    public Fragment getFragment(int position) {
        return fragments[position];
    }
}
