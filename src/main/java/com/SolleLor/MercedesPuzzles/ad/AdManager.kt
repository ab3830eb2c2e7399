/*
 * Declares an empty class whose constructor accepts an activity without storing it.
 */
package com.SolleLor.MercedesPuzzles.ad

import android.app.Activity

class AdManager(mainActivity: Activity)
