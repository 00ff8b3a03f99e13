package com.rd.xpkuisdk;

public class SplitPreviewController {
}
