package com.pellalix.cv.suit.photoeditor.Activities;

/**
 * The photo editor of the start screen: the suit editor, whose size list holds the passport sizes.
 */
public class CvPassportSizePhoto extends CvEditorActivity {
}
