/*
 * Empty Activity subclass that adds no behaviour of its own.
 */
package com.garratia.sun.module.cloudcheck;

import android.app.Activity;

public class CloudCheckProjectMap extends Activity {
}
