/*
 * Callback that receives the position of the chapter the user picked.
 */
package com.norlerel.reader.view;

public interface ChapterSelectListener {
    void onChapterSelected(int position);
}
