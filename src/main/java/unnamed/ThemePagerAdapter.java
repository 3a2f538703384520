package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.ThemeModel;

import java.util.List;

/**
 * The pages of the profile icon picker: one per theme, its thumbnail with its name under it. Three
 * pages show at once.
 */
public class ThemePagerAdapter extends FragmentStatePagerAdapter {
    public static final float PAGE_WIDTH = 0.33f;
    private static final int MIN_THUMB_DP = 48;

    private final Context context;
    private final List<ThemeModel> themes;
    private final int thumbSize;

    /**
     * height and width are the pager's size in pixels. The thumbnails are square: the smaller of
     * the height and a page's width (PAGE_WIDTH of the pager's), or 48dp when the size is not known
     * (0).
     */
    public ThemePagerAdapter(FragmentManager fm, Context context, List<ThemeModel> themes, int height, int width) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.themes = themes;
        int size = Math.min(height, (int) (width * PAGE_WIDTH));
        int minSize = Math.round(MIN_THUMB_DP * context.getResources().getDisplayMetrics().density);
        this.thumbSize = size > 0 ? size : minSize;
    }

    @Override
    public Fragment getItem(int position) {
        return ThemePageFragment.newInstance(themes.get(position), thumbSize);
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public float getPageWidth(int position) {
        return PAGE_WIDTH;
    }

    /** One theme: its thumbnail (a drawable named by the theme) and its name under it. */
    public static class ThemePageFragment extends Fragment {
        private static final String ARG_NAME = "theme_name";
        private static final String ARG_THUMB = "theme_thumb";
        private static final String ARG_SIZE = "thumb_size";

        public ThemePageFragment() {
        }

        public static ThemePageFragment newInstance(ThemeModel theme, int thumbSize) {
            ThemePageFragment fragment = new ThemePageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_NAME, theme.getTheme_name());
            args.putString(ARG_THUMB, theme.getTheme_thumb());
            args.putInt(ARG_SIZE, thumbSize);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_theme_page, container, false);
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            ImageView image = view.findViewById(R.id.img_theme);
            TextView name = view.findViewById(R.id.txt_theme);

            int size = args.getInt(ARG_SIZE);
            if (size > 0) {
                // The weight lets the thumbnail give way to the name when the page is not tall
                // enough for both (the picture is scaled to fit, staying square).
                image.setLayoutParams(new LinearLayout.LayoutParams(size, size, 1f));
            }
            String thumb = args.getString(ARG_THUMB);
            Context context = requireContext();
            int drawable = thumb == null ? 0 : getResources().getIdentifier(thumb, "drawable", context.getPackageName());
            if (drawable != 0) {
                image.setImageResource(drawable);
            } else {
                image.setImageDrawable(null);
            }
            String themeName = args.getString(ARG_NAME);
            image.setContentDescription(themeName);
            name.setText(themeName);
            return view;
        }
    }
}
