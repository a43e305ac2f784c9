/*
 * Resolves the reader settings sheet into typed references. These cover renderer and font-family
 * spinners, seek bars with labels for font size, line height, both margins and page progression, a
 * dark-mode checkbox, media buttons, next and previous buttons and two constraint Groups. bind is
 * the only way in: it works on a tree that is already inflated, such as the sub-tree
 * ActivityReaderBinding passes in, and this class has no inflate method. Lookups run in a fixed
 * order, and the first missing id ends the binding with a NullPointerException that names it.
 */
package com.torberio.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.torberio.eperpuswl.id.poltekkes.R;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * A view binding of the reader settings sheet rooted in a {@link ScrollView}.
 */
public final class BottomSheetSettingsBinding {
  /**
   * Same object as the public scrollView field; both are the view given to bind, cast to
   * ScrollView.
   */
  private final ScrollView rootView;

  /**
   * A view of the view binding.
   */
  public final TextView activeRendererLabel;

  /**
   * A view of the view binding.
   */
  public final Spinner activeRendererSpinner;

  /**
   * A view of the view binding.
   */
  public final ScrollView scrollView;

  /**
   * A view of the view binding.
   */
  public final MaterialCheckBox darkModeCheckbox;

  /**
   * A view of the view binding.
   */
  public final TextView fontFamilyLabel;

  /**
   * A view of the view binding.
   */
  public final Spinner fontFamilySpinner;

  /**
   * A view of the view binding.
   */
  public final TextView fontSizeSeekBarLabel;

  /**
   * A view of the view binding.
   */
  public final SeekBar fontSizeSeekbar;

  /**
   * A view of the view binding.
   */
  public final SeekBar horizontalMarginSeekbar;

  /**
   * A view of the view binding.
   */
  public final TextView horizontalMarginSeekbarLabel;

  /**
   * A view of the view binding.
   */
  public final TextView lineHeightSeekBarLabel;

  /**
   * A view of the view binding.
   */
  public final SeekBar lineHeightSeekbar;

  /**
   * A view of the view binding.
   */
  public final ImageView mediaControlNext;

  /**
   * A view of the view binding.
   */
  public final ImageView mediaControlPlayPause;

  /**
   * A view of the view binding.
   */
  public final ImageView mediaControlPrev;

  /**
   * A view of the view binding.
   */
  public final Group mediaControls;

  /**
   * A view of the view binding.
   */
  public final Button nextButton;

  /**
   * A view of the view binding.
   */
  public final TextView pageProgressionLabel;

  /**
   * A view of the view binding.
   */
  public final SeekBar pageProgressionSeekbar;

  /**
   * A view of the view binding.
   */
  public final Button prevButton;

  /**
   * A view of the view binding.
   */
  public final Group publicationControls;

  /**
   * A view of the view binding.
   */
  public final SeekBar verticalMarginSeekbar;

  /**
   * A view of the view binding.
   */
  public final TextView verticalMarginSeekbarLabel;

  /**
   * Receives only views that bind has already checked for null. The argument order must match the
   * call at the end of bind, because many neighbouring parameters share a type and a swap would
   * still compile.
   */
  private BottomSheetSettingsBinding(ScrollView rootView, TextView activeRendererLabel,
      Spinner activeRendererSpinner, ScrollView scrollView, MaterialCheckBox darkModeCheckbox,
      TextView fontFamilyLabel, Spinner fontFamilySpinner, TextView fontSizeSeekBarLabel,
      SeekBar fontSizeSeekbar, SeekBar horizontalMarginSeekbar,
      TextView horizontalMarginSeekbarLabel, TextView lineHeightSeekBarLabel,
      SeekBar lineHeightSeekbar, ImageView mediaControlNext, ImageView mediaControlPlayPause,
      ImageView mediaControlPrev, Group mediaControls, Button nextButton,
      TextView pageProgressionLabel, SeekBar pageProgressionSeekbar, Button prevButton,
      Group publicationControls, SeekBar verticalMarginSeekbar, TextView verticalMarginSeekbarLabel) {
    this.rootView = rootView;
    this.activeRendererLabel = activeRendererLabel;
    this.activeRendererSpinner = activeRendererSpinner;
    // scrollView is the root itself, so code that scrolls the sheet and code that treats it as the
    // root act on one view.
    this.scrollView = scrollView;
    this.darkModeCheckbox = darkModeCheckbox;
    this.fontFamilyLabel = fontFamilyLabel;
    this.fontFamilySpinner = fontFamilySpinner;
    this.fontSizeSeekBarLabel = fontSizeSeekBarLabel;
    this.fontSizeSeekbar = fontSizeSeekbar;
    this.horizontalMarginSeekbar = horizontalMarginSeekbar;
    this.horizontalMarginSeekbarLabel = horizontalMarginSeekbarLabel;
    this.lineHeightSeekBarLabel = lineHeightSeekBarLabel;
    this.lineHeightSeekbar = lineHeightSeekbar;
    this.mediaControlNext = mediaControlNext;
    this.mediaControlPlayPause = mediaControlPlayPause;
    this.mediaControlPrev = mediaControlPrev;
    this.mediaControls = mediaControls;
    this.nextButton = nextButton;
    this.pageProgressionLabel = pageProgressionLabel;
    this.pageProgressionSeekbar = pageProgressionSeekbar;
    this.prevButton = prevButton;
    this.publicationControls = publicationControls;
    this.verticalMarginSeekbar = verticalMarginSeekbar;
    this.verticalMarginSeekbarLabel = verticalMarginSeekbarLabel;
  }

  /**
   * Twenty-two lookups plus the root cast fill the twenty-three public fields. Each lookup sets id
   * first so that a failure can report which view was missing.
   */
  public static BottomSheetSettingsBinding bind(View rootView) {
    int id;
    // Every null check breaks out of this labeled block to the single throw after it, so reaching
    // the return inside means all lookups succeeded. The order only affects reporting: if both
    // fontFamilySpinner and nextButton are absent, id is R.id.fontFamilySpinner at the break, so
    // only that name appears and nextButton is never searched.
    missingId: {
      id = R.id.activeRendererLabel;
      TextView activeRendererLabel = rootView.findViewById(id);
      if (activeRendererLabel == null) {
        break missingId;
      }

      id = R.id.activeRendererSpinner;
      Spinner activeRendererSpinner = rootView.findViewById(id);
      if (activeRendererSpinner == null) {
        break missingId;
      }

      // This is not a lookup, so id is left unchanged. If the root is not a ScrollView, the cast
      // throws ClassCastException after the first two lookups have passed, and no missing-view
      // message is built.
      ScrollView scrollView = (ScrollView) rootView;

      // findViewById is generic over the target type, so a view that has this id but a different
      // class fails here with ClassCastException rather than returning null.
      id = R.id.darkModeCheckbox;
      MaterialCheckBox darkModeCheckbox = rootView.findViewById(id);
      if (darkModeCheckbox == null) {
        break missingId;
      }

      id = R.id.fontFamilyLabel;
      TextView fontFamilyLabel = rootView.findViewById(id);
      if (fontFamilyLabel == null) {
        break missingId;
      }

      id = R.id.fontFamilySpinner;
      Spinner fontFamilySpinner = rootView.findViewById(id);
      if (fontFamilySpinner == null) {
        break missingId;
      }

      id = R.id.fontSizeSeekBarLabel;
      TextView fontSizeSeekBarLabel = rootView.findViewById(id);
      if (fontSizeSeekBarLabel == null) {
        break missingId;
      }

      id = R.id.fontSizeSeekbar;
      SeekBar fontSizeSeekbar = rootView.findViewById(id);
      if (fontSizeSeekbar == null) {
        break missingId;
      }

      id = R.id.horizontalMarginSeekbar;
      SeekBar horizontalMarginSeekbar = rootView.findViewById(id);
      if (horizontalMarginSeekbar == null) {
        break missingId;
      }

      id = R.id.horizontalMarginSeekbarLabel;
      TextView horizontalMarginSeekbarLabel = rootView.findViewById(id);
      if (horizontalMarginSeekbarLabel == null) {
        break missingId;
      }

      id = R.id.lineHeightSeekBarLabel;
      TextView lineHeightSeekBarLabel = rootView.findViewById(id);
      if (lineHeightSeekBarLabel == null) {
        break missingId;
      }

      id = R.id.lineHeightSeekbar;
      SeekBar lineHeightSeekbar = rootView.findViewById(id);
      if (lineHeightSeekbar == null) {
        break missingId;
      }

      id = R.id.mediaControlNext;
      ImageView mediaControlNext = rootView.findViewById(id);
      if (mediaControlNext == null) {
        break missingId;
      }

      id = R.id.mediaControlPlayPause;
      ImageView mediaControlPlayPause = rootView.findViewById(id);
      if (mediaControlPlayPause == null) {
        break missingId;
      }

      id = R.id.mediaControlPrev;
      ImageView mediaControlPrev = rootView.findViewById(id);
      if (mediaControlPrev == null) {
        break missingId;
      }

      // A Group is a ConstraintLayout helper that refers to other views by id rather than
      // containing them. It is found like any leaf view and checked only for its own presence, not
      // for the views it refers to.
      id = R.id.mediaControls;
      Group mediaControls = rootView.findViewById(id);
      if (mediaControls == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pageProgressionLabel;
      TextView pageProgressionLabel = rootView.findViewById(id);
      if (pageProgressionLabel == null) {
        break missingId;
      }

      id = R.id.pageProgressionSeekbar;
      SeekBar pageProgressionSeekbar = rootView.findViewById(id);
      if (pageProgressionSeekbar == null) {
        break missingId;
      }

      id = R.id.prevButton;
      Button prevButton = rootView.findViewById(id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.publicationControls;
      Group publicationControls = rootView.findViewById(id);
      if (publicationControls == null) {
        break missingId;
      }

      id = R.id.verticalMarginSeekbar;
      SeekBar verticalMarginSeekbar = rootView.findViewById(id);
      if (verticalMarginSeekbar == null) {
        break missingId;
      }

      id = R.id.verticalMarginSeekbarLabel;
      TextView verticalMarginSeekbarLabel = rootView.findViewById(id);
      if (verticalMarginSeekbarLabel == null) {
        break missingId;
      }

      // This cast repeats the one made for scrollView, so both references end up as the same
      // ScrollView; the arguments follow the constructor's order exactly.
      return new BottomSheetSettingsBinding((ScrollView) rootView, activeRendererLabel,
          activeRendererSpinner, scrollView, darkModeCheckbox, fontFamilyLabel, fontFamilySpinner,
          fontSizeSeekBarLabel, fontSizeSeekbar, horizontalMarginSeekbar, horizontalMarginSeekbarLabel,
          lineHeightSeekBarLabel, lineHeightSeekbar, mediaControlNext, mediaControlPlayPause,
          mediaControlPrev, mediaControls, nextButton, pageProgressionLabel, pageProgressionSeekbar,
          prevButton, publicationControls, verticalMarginSeekbar, verticalMarginSeekbarLabel);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a
    // package:type/entry string. If prevButton is absent, for example, the message is the fixed
    // prefix followed by a name ending in id/prevButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
