package com.rd.xpkuisdk;

public class FontGridHelper {
}
