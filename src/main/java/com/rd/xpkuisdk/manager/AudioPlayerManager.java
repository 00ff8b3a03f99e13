package com.rd.xpkuisdk.manager;

public class AudioPlayerManager {
}
