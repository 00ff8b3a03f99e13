package com.rd.xpkuisdk.videoeditor.widgets;

public interface TimelineTouchListener {
}
