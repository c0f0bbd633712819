/*
 * Callback for backup, restore, cancel and confirm actions, one method each.
 */
package com.syveren.software.listeners;

public interface ActionListener {
   void onBackupClick();

   void onRestoreClick();

    void onCancel();

    void onConfirm();
}
