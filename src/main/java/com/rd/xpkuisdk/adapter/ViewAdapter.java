package com.rd.xpkuisdk.adapter;

public class ViewAdapter implements Iterable<com.rd.xpkuisdk.model.ListItem> {
}
