/*
 * The three editor buttons share showImportScreen, which stores the tapped button's view id in the
 * import fragment's arguments. The creations button starts CvCreationActivity instead.
 */
package com.pellalix.cv.suit.photoeditor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellalix.cv.suit.photoeditor.R;

import app.creation.ImportPicFragment;
import base.BaseActivity;
import utils.ImageFileHelper;

/**
 * Start screen: each editor button opens the import screen for that editor; the last button
 * shows the saved pictures.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_cv_photo_editor).setOnClickListener(this::showImportScreen);
        findViewById(R.id.btn_suit_editor).setOnClickListener(this::showImportScreen);
        findViewById(R.id.btn_frames).setOnClickListener(this::showImportScreen);
        findViewById(R.id.btn_creations).setOnClickListener(view ->
                startActivity(new Intent(this, CvCreationActivity.class)));
    }

    private void showImportScreen(View button) {
        Bundle args = new Bundle();
        // The value is the view id itself, for example R.id.btn_frames for the frames button, so a
        // new editor button needs its own id wired to showImportScreen.
        args.putInt(ImageFileHelper.EXTRA_SELECTED_BUTTON, button.getId());
        ImportPicFragment fragment = new ImportPicFragment();
        fragment.setArguments(args);
        // Replaces the contents of main_container and adds the change to the back stack, so Back
        // pops the import screen; the four animations cover enter, exit and both pop directions.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left)
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
