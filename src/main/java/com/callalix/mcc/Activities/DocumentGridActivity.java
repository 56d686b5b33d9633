package com.callalix.mcc.Activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The documents screen the vehicle screen opens. Nothing in the app says which documents it
 * lists, so it shows none.
 */
public class DocumentGridActivity extends AppCompatActivity {
}
