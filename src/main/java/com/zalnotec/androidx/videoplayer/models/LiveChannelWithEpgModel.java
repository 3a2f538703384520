/*
 * Bundles a live channel with its guide entries and, optionally, a list of bare programme
 * descriptions. The object crosses a Parcel as one Gson JSON string written by writeToParcel and
 * parsed by CREATOR, so the channel and both lists travel together.
 */
package com.zalnotec.androidx.videoplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/** A live channel with its guide; it travels as JSON in a Parcel. */
public class LiveChannelWithEpgModel extends BaseModel implements Parcelable {
    private LiveChannelModel liveTVModel;
    private List<EPGModel> epg_list;

    public LiveChannelModel getLiveTVModel() { return liveTVModel; }
    public void setLiveTVModel(LiveChannelModel liveTVModel) { this.liveTVModel = liveTVModel; }
    public List<EPGModel> getEpg_list() { return epg_list; }
    public void setEpg_list(List<EPGModel> epg_list) { this.epg_list = epg_list; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // By default Gson leaves null fields out of the JSON. A missing guide or description list
        // therefore comes back null, not empty.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<LiveChannelWithEpgModel> CREATOR = new Creator<LiveChannelWithEpgModel>() {
        @Override
        public LiveChannelWithEpgModel createFromParcel(Parcel in) {
            // Gson fills fields directly without calling setters, which is how the nested
            // channel's setter-less fields are restored.
            return new Gson().fromJson(in.readString(), LiveChannelWithEpgModel.class);
        }

        @Override
        public LiveChannelWithEpgModel[] newArray(int size) {
            return new LiveChannelWithEpgModel[size];
        }
    };

    /** The channel's programme descriptions, when read apart from its guide. */
    private List<EPGModelDescription> epgDes_list;

    public List<EPGModelDescription> getEpgDes_list() { return epgDes_list; }
    public void setEpgDes_list(List<EPGModelDescription> epgDes_list) { this.epgDes_list = epgDes_list; }
}
