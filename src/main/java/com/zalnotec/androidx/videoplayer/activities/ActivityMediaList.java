/*
 * Runs a slide-through onboarding held as a fragment nested in this holder class. The slide index
 * is its only state: showSlide draws a slide and sets the button label, and the Next listener and
 * onBackPressed move the index one step until a bound is reached.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

/** Holds the fragments that the app's layouts name. */
public class ActivityMediaList {

    /**
     * The onboarding slides of OnBoardingActivity. Next goes through them; the last one marks
     * onboarding done and closes the screen with RESULT_OK.
     */
    public static class OnBoardingFrag extends Fragment {
        /**
         * Both arrays are read in onCreateView, and texts is indexed by the same slide number, so
         * it needs at least as many entries as titles.
         */
        private String[] titles;
        private String[] texts;
        private int slide;
        private TextView txtSlideTitle;
        private TextView txtSlideText;
        private TextView btnNext;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_on_boarding, container, false);
            titles = getResources().getStringArray(R.array.onboarding_titles);
            texts = getResources().getStringArray(R.array.onboarding_texts);
            txtSlideTitle = view.findViewById(R.id.txtSlideTitle);
            txtSlideText = view.findViewById(R.id.txtSlideText);
            btnNext = view.findViewById(R.id.btnNext);
            btnNext.setOnClickListener(v -> {
                // With three titles, presses on slides 0 and 1 advance, and a press on slide 2
                // takes the finish branch.
                if (slide < titles.length - 1) {
                    showSlide(slide + 1);
                } else {
                    MyApplication.getInstance().getPrefManager().setOnboardingDone(true);
                    requireActivity().setResult(Activity.RESULT_OK);
                    requireActivity().finish();
                }
            });
            showSlide(0);
            // Focus starts on the button so key navigation can press it at once.
            btnNext.requestFocus();
            return view;
        }

        private void showSlide(int index) {
            slide = index;
            txtSlideTitle.setText(titles[index]);
            txtSlideText.setText(texts[index]);
            // Only the last slide shows the get-started label, the same slide on which the Next
            // listener finishes.
            btnNext.setText(index < titles.length - 1 ? R.string.next : R.string.get_started);
        }

        /** Back goes to the previous slide; on the first it leaves onboarding undone. */
        public void onBackPressed() {
            if (slide > 0) {
                showSlide(slide - 1);
            } else {
                // No result is set on this path, so the caller gets RESULT_CANCELED and onboarding
                // stays not done.
                requireActivity().finish();
            }
        }
    }
}
