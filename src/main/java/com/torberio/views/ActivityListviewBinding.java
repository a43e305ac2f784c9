/*
 * Wraps the activity_listview layout in one typed reference. Either inflate overload builds the
 * layout without attaching it, adds it to the parent only when asked, and then passes the root to
 * bind. bind looks up the single required TextView and throws as soon as it is absent.
 */
package com.torberio.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.eperpuswl.id.poltekkes.R;

/**
 * A view binding of the view {@code activity_listview.xml}.
 */
public final class ActivityListviewBinding {
  private final LinearLayout rootView;

  /**
   * A view of the view binding.
   */
  public final TextView textView;

  private ActivityListviewBinding(LinearLayout rootView, TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  public static ActivityListviewBinding bind(View rootView) {
    TextView textView = rootView.findViewById(R.id.textView);
    if (textView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.textView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root passed to bind must itself be a LinearLayout, or this cast throws
    // ClassCastException.
    return new ActivityListviewBinding((LinearLayout) rootView, textView);
  }

  public static ActivityListviewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityListviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_listview, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }
}
