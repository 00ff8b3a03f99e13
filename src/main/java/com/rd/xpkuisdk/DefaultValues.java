package com.rd.xpkuisdk;

public class DefaultValues {
}
