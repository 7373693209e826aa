/*
 * Feeds a ViewPager with one ImageFragment per CyletecImage, in list order. getItem parcels the
 * image into the fragment's arguments. The fragment reads it back in onCreateView and has Picasso
 * load its url into the inflated ImageView. As a FragmentStatePagerAdapter, it lets fragments of
 * pages far from the current one be destroyed with their state saved, and recreated fragments keep
 * their arguments.
 */
package com.cyletec.imagesapp.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyletec.imagesapp.R;
import com.cyletec.imagesapp.model.CyletecImage;
import com.squareup.picasso.Picasso;

import java.util.List;

/** One page per image. */
public class ImagesPagerAdapter extends FragmentStatePagerAdapter {

    private static final String ARG_IMAGE = "ARG_IMAGE";

    /**
     * Held by reference, so the page count follows the list's current size.
     */
    private final List<CyletecImage> mCyletecImages;

    public ImagesPagerAdapter(FragmentManager fm, List<CyletecImage> cyletecImages) {
        super(fm);
        mCyletecImages = cyletecImages;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Carrying the image in the arguments rather than in a field lets a fragment recreated by
        // the framework still find it.
        args.putParcelable(ARG_IMAGE, mCyletecImages.get(position));
        Fragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCyletecImages.size();
    }

    /** A page: the image at its url. */
    public static class ImageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The root of fragment_image must be an ImageView, or this cast fails.
            ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
            CyletecImage cyletecImage = getArguments().getParcelable(ARG_IMAGE);
            Picasso.with(getActivity()).load(cyletecImage.getUrl()).into(imageView);
            return imageView;
        }
    }
}
