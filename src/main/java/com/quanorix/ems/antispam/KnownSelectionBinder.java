/*
 * When a multi-choice dialog opens, loads the activity's myKnownSelected items into its view. It
 * then preselects the items that the activity's filterSelected returns for that same data.
 */
package com.quanorix.ems.antispam;

import com.quanorix.ems.library.ListSelectionView;
import com.quanorix.ems.library.gui.OnMultiDialogOpenListener;

class KnownSelectionBinder implements OnMultiDialogOpenListener {
  final AntispamSettingsActivity activity;

  KnownSelectionBinder(AntispamSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onOpen(ListSelectionView view) {
    view.setData(this.activity.myKnownSelected);
    view.setSelectedItems(this.activity.filterSelected(this.activity.myKnownSelected));
  }
}
