package com.pelvovik.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有界面Activity的根类.
 */
public abstract class AbsActivity extends AppCompatActivity {

}
