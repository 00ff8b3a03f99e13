package com.rd.xpkuisdk.model;

public class ListItem {
}
