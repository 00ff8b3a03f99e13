package com.rd.xpkuisdk.config;

public class EditConfig {
}
