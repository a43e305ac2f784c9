/*
 * Binds the search sheet. bind takes the root as a ConstraintLayout and resolves an EditText, a
 * ListView and an AppCompatTextView in that order; the first absent id aborts with a
 * NullPointerException that names it. Like the settings sheet, it only binds an existing tree,
 * here the one ActivityReaderBinding passes in.
 */
package com.torberio.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torberio.eperpuswl.id.poltekkes.R;

/**
 * A view binding of the search sheet rooted in a {@link ConstraintLayout}.
 */
public final class SearchBottomSheetBinding {
  private final ConstraintLayout rootView;

  /**
   * A view of the view binding.
   */
  public final ConstraintLayout container;

  /**
   * A view of the view binding.
   */
  public final EditText simpleEditText;

  /**
   * A view of the view binding.
   */
  public final ListView simpleListView;

  /**
   * A view of the view binding.
   */
  public final AppCompatTextView txtWhatsApp;

  private SearchBottomSheetBinding(ConstraintLayout rootView, ConstraintLayout container,
      EditText simpleEditText, ListView simpleListView, AppCompatTextView txtWhatsApp) {
    this.rootView = rootView;
    this.container = container;
    this.simpleEditText = simpleEditText;
    this.simpleListView = simpleListView;
    this.txtWhatsApp = txtWhatsApp;
  }

  public static SearchBottomSheetBinding bind(View rootView) {
    int id;
    missingId: {
      // The container is the root itself, cast before any lookup, so a root of another type throws
      // ClassCastException before id is ever set. Every break below follows an assignment to id,
      // so the error path always reads a definitely assigned value.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.simple_edit_text;
      EditText simpleEditText = rootView.findViewById(id);
      if (simpleEditText == null) {
        break missingId;
      }

      id = R.id.simple_list_view;
      ListView simpleListView = rootView.findViewById(id);
      if (simpleListView == null) {
        break missingId;
      }

      id = R.id.txt_whats_app;
      AppCompatTextView txtWhatsApp = rootView.findViewById(id);
      if (txtWhatsApp == null) {
        break missingId;
      }

      return new SearchBottomSheetBinding((ConstraintLayout) rootView, container, simpleEditText,
          simpleListView, txtWhatsApp);
    }
    // For instance, a missing list leaves id as R.id.simple_list_view, so the message ends with a
    // name like id/simple_list_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
