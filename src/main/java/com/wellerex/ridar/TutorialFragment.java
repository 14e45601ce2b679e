package com.wellerex.ridar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellerex.ridar.android.R;

/**
 * A fragment in tutorial activity.
 */
public final class TutorialFragment extends Fragment {
    /**
     * Create an instance of the fragment.
     * @param sectionNumber the section number the fragment represents
     * @return the instance
     */
    public static TutorialFragment newInstance(int sectionNumber) {
        // The section travels in the arguments bundle so it survives the fragment being recreated.
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create view based on section number.
     * @return  The root view of the fragment
     */
    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state) {
        int layout;

        // Sections are 1-based and match the pager position plus one.
        switch (getArguments().getInt("section_number")) {
            case 1:
                layout = R.layout.fragment_tutorial1;
                break;
            case 2:
                layout = R.layout.fragment_tutorial2;
                break;
            case 3:
                layout = R.layout.fragment_tutorial3;
                break;
            case 4:
                layout = R.layout.fragment_tutorial4;
                break;
            // Any section number outside 1 to 4 reuses the last tutorial page.
            default:
                layout = R.layout.fragment_tutorial4;
        }
        // Passing false lets the pager attach the view, and the parent still supplies the layout
        // params.
        return inf.inflate(layout, parent, false);
    }

}
