/*
 * Shows a single fixed layout: onCreate calls the superclass first and then inflates the test
 * helper layout, with no state or callbacks of its own.
 */
package com.quarelia.cloud.skydrive.localdrive;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quarelia.filex.R;

public class SkyDocumentTestActivity extends FragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skydrive_box_test_helper);
    }
}
