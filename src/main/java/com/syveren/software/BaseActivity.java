/*
 * An empty activity base that adds nothing to ActionBarActivity.
 */
package com.syveren.software;

import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity

{

}
