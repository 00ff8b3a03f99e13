package com.alvaza.models;

public class Transition {
}
