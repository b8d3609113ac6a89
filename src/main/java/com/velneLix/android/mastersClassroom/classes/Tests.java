package com.velneLix.android.mastersClassroom.classes;

import android.app.Activity;

/**
 * SearchTestAdapter asks a new Tests screen whether it is finishing before it shows its dialog.
 */
public class Tests extends Activity {
}
