package com.pelvovik.activity;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.dialog.AddTxtToAudioDialog;

/**
 * Listener for the add-text-to-audio dialog, bound to one BookVideoActivity and one text. Closing
 * the audio removes the sound clip that starts at the current page's start time, then refreshes
 * and redraws the page. Adding new audio passes the stored text to txtToVoice.
 */
class BookVideoActivity$2 implements AddTxtToAudioDialog.OnButtonClickChangeListener {
    final BookVideoActivity bookVideoActivity;

    final String finalContent;

    BookVideoActivity$2(BookVideoActivity activity, String content) {
        this.bookVideoActivity = activity;
        this.finalContent = content;
    }

    @Override
    public void onCloseAudio() {
        // Searches for the first sound whose start equals the current page's start time. Only that
        // one entry is removed, even if several match. When none matches, the list is left
        // unchanged but the views are still refreshed.
        int startTime = this.bookVideoActivity.getStartTime(this.bookVideoActivity.bookPosition);
        int i;
        for (i = 0; i < this.bookVideoActivity.mDataHandler.getSoundInfoList().size(); i++) {
            if (((SoundInfo)this.bookVideoActivity.mDataHandler.getSoundInfoList().get(i)).getStart() == startTime) {
                break;
            }
        }
        // no sound starts at this page
        if (i >= this.bookVideoActivity.mDataHandler.getSoundInfoList().size())
            i = -1;
        if (i != -1)
            this.bookVideoActivity.mDataHandler.getSoundInfoList().remove(i);
        this.bookVideoActivity.onRefresh();
        this.bookVideoActivity.showTurnPage(0, true);
        this.bookVideoActivity.showModifyPage();
    }

    @Override
    public void onNewAdd() {
        this.bookVideoActivity.txtToVoice(this.finalContent);
    }
}
