/*
 * Receives an ArrayList of AnimInfo through randomAnimList.
 */
package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.AnimInfo;

import java.util.ArrayList;

public interface OnAnimListener {

    void randomAnimList(ArrayList<AnimInfo> list);

}
