/*
 * Bundles one 24/7 channel with its guide entries so that both cross a Parcel as a single object.
 * writeToParcel turns the whole object into one JSON string, and CREATOR parses that string back,
 * so the parcel holds exactly one string per object.
 */
package com.zalnotec.androidx.videoplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/** A 24/7 channel with its guide; it travels as JSON in a Parcel. */
public class LiveChannel247WithEpgModel extends BaseModel implements Parcelable {
    private LiveChannelModel247 liveTVModel;
    private List<EPGModel> epg_list;

    public LiveChannelModel247 getLiveTVModel() { return liveTVModel; }
    public void setLiveTVModel(LiveChannelModel247 liveTVModel) { this.liveTVModel = liveTVModel; }
    public List<EPGModel> getEpg_list() { return epg_list; }
    public void setEpg_list(List<EPGModel> epg_list) { this.epg_list = epg_list; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every non-transient field, inherited ones included, along with the nested
        // channel and guide list, so a field added later travels without new parcel code.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<LiveChannel247WithEpgModel> CREATOR = new Creator<LiveChannel247WithEpgModel>() {
        @Override
        public LiveChannel247WithEpgModel createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), LiveChannel247WithEpgModel.class);
        }

        @Override
        public LiveChannel247WithEpgModel[] newArray(int size) {
            return new LiveChannel247WithEpgModel[size];
        }
    };
}
