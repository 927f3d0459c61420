/*
 * Passes each checked-state change of a SolveVel box straight to the FileListAdapter's selectAll,
 * so one toggle drives the adapter's selection.
 */
package com.quarelia.filex;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.files.ui.FileListAdapter;

public final class CheckBoxListener implements SolveVel.OnCheckedChangeListener {
   public FileListAdapter target;

   public CheckBoxListener(FileListAdapter target) {
      this.target = target;
   }

   @Override
   public final void onChange(SolveVel box, boolean checked) {
      this.target.selectAll(checked);
   }
}
