/*
 * Turns the reader screen layout into typed fields, so callers can reach its toolbar, reading
 * view, watermark texts and two nested sheets without repeated lookups. Either inflate overload
 * builds the tree and passes its root to bind. bind resolves each required id in a fixed order and
 * stops at the first one that is absent. The two sheets are handed to BottomSheetSettingsBinding
 * and SearchBottomSheetBinding, so this binding holds those child bindings rather than raw views.
 */
package com.torberio.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.torberio.eperpuswl.id.poltekkes.R;
import com.colibrio.readingsystem.base.ColibrioReadingSystemView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A view binding of the view {@code activity_reader.xml}.
 */
public final class ActivityReaderBinding {
  private final CoordinatorLayout rootView;

  /**
   * A view of the view binding.
   */
  public final ConstraintLayout activityReader;

  /**
   * A view of the view binding.
   */
  public final FloatingActionButton annotationButton;

  /**
   * A view of the view binding.
   */
  public final AppBarLayout appBarLayout;

  /**
   * A view of the view binding.
   */
  public final BottomSheetSettingsBinding bottomSheet;

  /**
   * A view of the view binding.
   */
  public final View circle;

  /**
   * A view of the view binding.
   */
  public final ColibrioReadingSystemView colibrioReadingSystemView;

  /**
   * A view of the view binding.
   */
  public final SearchBottomSheetBinding searchBottomSheet;

  /**
   * A view of the view binding.
   */
  public final Toolbar toolbar;

  /**
   * A view of the view binding.
   */
  public final TextView tvWaterMark;

  /**
   * A view of the view binding.
   */
  public final TextView tvWaterMarkPosition2;

  /**
   * A view of the view binding.
   */
  public final TextView tvWaterMarkPosition3;

  /**
   * A view of the view binding.
   */
  public final TextView tvWaterMarkPosition4;

  private ActivityReaderBinding(CoordinatorLayout rootView, ConstraintLayout activityReader,
      FloatingActionButton annotationButton, AppBarLayout appBarLayout,
      BottomSheetSettingsBinding bottomSheet, View circle,
      ColibrioReadingSystemView colibrioReadingSystemView,
      SearchBottomSheetBinding searchBottomSheet, Toolbar toolbar, TextView tvWaterMark,
      TextView tvWaterMarkPosition2, TextView tvWaterMarkPosition3, TextView tvWaterMarkPosition4) {
    this.rootView = rootView;
    this.activityReader = activityReader;
    this.annotationButton = annotationButton;
    this.appBarLayout = appBarLayout;
    this.bottomSheet = bottomSheet;
    this.circle = circle;
    this.colibrioReadingSystemView = colibrioReadingSystemView;
    this.searchBottomSheet = searchBottomSheet;
    this.toolbar = toolbar;
    this.tvWaterMark = tvWaterMark;
    this.tvWaterMarkPosition2 = tvWaterMarkPosition2;
    this.tvWaterMarkPosition3 = tvWaterMarkPosition3;
    this.tvWaterMarkPosition4 = tvWaterMarkPosition4;
  }

  /**
   * Returns the same view that was given to bind, typed as the CoordinatorLayout it was cast to
   * there.
   */
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Performs twelve findViewById lookups under rootView and wraps the results in one binding. A
   * null result from any lookup leaves the labeled block with id still naming that lookup.
   */
  public static ActivityReaderBinding bind(View rootView) {
    int id;
    // The labeled block replaces one throw per lookup. Each break jumps past the return to the
    // shared error path, and since id is reassigned just before every lookup, it holds the id that
    // came back null. For example, if circle is missing, the first four lookups succeed, id
    // becomes R.id.circle, the break fires and the message names that resource.
    missingId: {
      id = R.id.activity_reader;
      ConstraintLayout activityReader = rootView.findViewById(id);
      if (activityReader == null) {
        break missingId;
      }

      id = R.id.annotationButton;
      FloatingActionButton annotationButton = rootView.findViewById(id);
      if (annotationButton == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      View bottomSheet = rootView.findViewById(id);
      if (bottomSheet == null) {
        break missingId;
      }
      // The settings sheet is bound as soon as it is found. Missing children inside it raise that
      // class's own NullPointerException from within this call rather than through this block, and
      // the sheet view must be a ScrollView for its cast to succeed.
      BottomSheetSettingsBinding bottomSheetBinding = BottomSheetSettingsBinding.bind(bottomSheet);

      id = R.id.circle;
      View circle = rootView.findViewById(id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.colibrioReadingSystemView;
      ColibrioReadingSystemView colibrioReadingSystemView = rootView.findViewById(id);
      if (colibrioReadingSystemView == null) {
        break missingId;
      }

      id = R.id.search_bottom_sheet;
      View searchBottomSheet = rootView.findViewById(id);
      if (searchBottomSheet == null) {
        break missingId;
      }
      // The search sheet is bound the same way, and its root view must be a ConstraintLayout.
      SearchBottomSheetBinding searchBottomSheetBinding = SearchBottomSheetBinding.bind(searchBottomSheet);

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvWaterMark;
      TextView tvWaterMark = rootView.findViewById(id);
      if (tvWaterMark == null) {
        break missingId;
      }

      id = R.id.tvWaterMarkPosition2;
      TextView tvWaterMarkPosition2 = rootView.findViewById(id);
      if (tvWaterMarkPosition2 == null) {
        break missingId;
      }

      id = R.id.tvWaterMarkPosition3;
      TextView tvWaterMarkPosition3 = rootView.findViewById(id);
      if (tvWaterMarkPosition3 == null) {
        break missingId;
      }

      id = R.id.tvWaterMarkPosition4;
      TextView tvWaterMarkPosition4 = rootView.findViewById(id);
      if (tvWaterMarkPosition4 == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the root must be a
      // CoordinatorLayout, or this cast throws ClassCastException.
      return new ActivityReaderBinding((CoordinatorLayout) rootView, activityReader,
          annotationButton, appBarLayout, bottomSheetBinding, circle, colibrioReadingSystemView,
          searchBottomSheetBinding, toolbar, tvWaterMark, tvWaterMarkPosition2, tvWaterMarkPosition3,
          tvWaterMarkPosition4);
    }
    // getResourceName turns the numeric id into a readable package:type/entry string, so the
    // exception names the view, for example with a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ActivityReaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityReaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout parameters while
    // the explicit addView below does the attaching. That addView therefore needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
