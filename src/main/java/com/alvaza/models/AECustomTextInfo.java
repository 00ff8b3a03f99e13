package com.alvaza.models;

public class AECustomTextInfo {
}
