/*
 * Opens or hides a bottom sheet by setting the state on its behavior, which then moves the sheet
 * there.
 */
package com.torberio

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

fun expandBottomSheet(behavior: BottomSheetBehavior<View>) {
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
}

fun hideBottomSheet(behavior: BottomSheetBehavior<View>) {
    behavior.state = BottomSheetBehavior.STATE_HIDDEN
}
