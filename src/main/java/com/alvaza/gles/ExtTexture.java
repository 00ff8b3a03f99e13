package com.alvaza.gles;

public class ExtTexture {
}
