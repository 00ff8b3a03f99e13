/*
 * Receives an ArrayList of Transition objects through randomList.
 */
package com.pelvovik.demo.beats.listener;

import com.alvaza.models.Transition;

import java.util.ArrayList;

public interface OnTransitionListener {

    void randomList(ArrayList<Transition> list);

}
