/*
 * Loads, with Picasso, the url of the CyletecImage parcelled in the Intent into the image view of
 * fragment_image.
 */
package com.cyletec.imagesapp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.cyletec.imagesapp.R;
import com.cyletec.imagesapp.model.CyletecImage;
import com.squareup.picasso.Picasso;

/** Shows the image handed in ImageActivity.EDITION_ID. */
public class EditImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image);
        // The extra is required: without it, getUrl below throws a NullPointerException.
        CyletecImage cyletecImage = getIntent().getParcelableExtra(ImageActivity.EDITION_ID);
        // Picasso loads asynchronously, so the view is empty until the image arrives.
        Picasso.with(this).load(cyletecImage.getUrl()).into((ImageView) findViewById(R.id.image));
    }
}
