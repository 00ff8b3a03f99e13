package com.rd.xpkuisdk;

final class LiveCameraActivity$18
    implements Runnable
{

    LiveCameraActivity$18(LiveCameraActivity livecameraactivity)
    {
        activity = livecameraactivity;
    }

    public final void run()
    {
        // Disables doneButton unconditionally, regardless of how many clips exist.
        activity.doneButton.setEnabled(false);
    }

    final LiveCameraActivity activity;
}
