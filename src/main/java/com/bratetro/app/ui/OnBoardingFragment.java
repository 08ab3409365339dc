package com.bratetro.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratetro.app.R;

/**
 * One onboarding page: pages 0 to 2 show a drawable, the last page (3) is filled with a colour.
 */
public class OnBoardingFragment extends Fragment {
    private static final String BACKGROUND = "background";
    private static final String POSITION = "position";
    private static final int LAST_PAGE = 3;

    /**
     * statusApp is the flow the activity runs ("normal" or "settings"); the pages look the same
     * in both, so only the activity acts on it.
     */
    public static OnBoardingFragment newInstance(int background, int position, String statusApp) {
        Bundle args = new Bundle();
        args.putInt(BACKGROUND, background);
        args.putInt(POSITION, position);
        OnBoardingFragment fragment = new OnBoardingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = (ImageView) inflater.inflate(R.layout.fragment_on_boarding, container, false);
        int background = getArguments().getInt(BACKGROUND);
        if (getArguments().getInt(POSITION) == LAST_PAGE) {
            image.setBackgroundColor(background);
        } else {
            image.setImageResource(background);
        }
        return image;
    }
}
