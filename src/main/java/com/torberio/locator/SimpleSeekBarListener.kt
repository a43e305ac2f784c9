package com.torberio.locator

import android.widget.SeekBar

/** A seek bar listener that only needs onProgressChanged. */
interface SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
    /**
     * These are empty defaults; an implementer may still override either one.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
