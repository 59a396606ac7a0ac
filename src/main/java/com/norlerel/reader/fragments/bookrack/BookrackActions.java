package com.norlerel.reader.fragments.bookrack;

/**
 * Edit-mode and selection operations for a bookrack screen.
 */
interface BookrackActions {
    void onSelectAll();
    void onItemSelected(int position);
    boolean isEditMode();
    void onEditStart();
    void onEditEnd();
    void onToggle();
}
