/*
 * Helper contract the editor delegates to for work that needs an Activity or Context: starting
 * template export, cover and media pickers, and building a SoundInfo from a returned Intent.
 * Methods that take an EditDataHandler read or rebuild edit data from it.
 */
package com.pelvovik.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.alvaza.BaseVirtual;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public interface IEditHelper {
    ArrayList<Float> onCaiDian(EditDataHandler editDataHandler);
    void onTemplate(Activity activity, ExportInfo exportInfo);
    void onCover(Activity activity, int Requestcode, float time,MediaCoverInfo mediaCoverInfo);
    SoundInfo toMusic(int MusicGroup, Intent data, int giveUpMaxTime, int MaxTime);
    /**
     * fixCover takes the scene list, a time, a duration array and the output size, and reports its
     * result through the IFixPreviewListener.
     */
    void fixCover(Context context, EditDataHandler editDataHandler, List<Scene> list, float time, int[] duration, BaseVirtual.Size size, IFixPreviewListener listener);
    void addMedia(Context context, UIConfiguration uiConfiguration, int requestMedia,int mPosition);
}
