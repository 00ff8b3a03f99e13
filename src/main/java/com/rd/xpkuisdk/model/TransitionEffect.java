package com.rd.xpkuisdk.model;

public abstract class TransitionEffect {
}
