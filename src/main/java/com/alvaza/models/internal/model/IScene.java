/*
 * Contract for setting a scene background from either a color or a media object.
 */
package com.alvaza.models.internal.model;

import com.alvaza.models.MediaObject;

public interface IScene {

    void setBackground(int color);

    void setBackground(MediaObject background);
}
