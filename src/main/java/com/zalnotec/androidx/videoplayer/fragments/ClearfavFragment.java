/*
 * Backs a screen of buttons that clear the locally stored favourites or watch history, one content
 * kind at a time or all at once, and that pull favourites and history back from a cloud endpoint.
 * Whether the screen works on favourites or on history comes from the host activity's media type,
 * which initViews reads. A clear button opens a confirm dialog. dispatchClear then sets streamType
 * and runs a clear method, which empties database tables in a background task, sends a "clear"
 * request through cloudCallback, and restarts the host activity when its task ends. The sync
 * button sends a "select" request through syncCallback, whose onResponse parses the reply into
 * seven list fields that onSuccess writes to the database before restarting the screen. Both
 * callbacks read the shared connectionInfo, remoteConfig and isFavourite fields, which
 * onCreateView and initViews must fill first.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.HistoryModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.models.favhistorymodels.ModelfavoritefromServer;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.SplashSubBtnTextView;
import com.prime.tv.player.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import unnamed.ApiCallback;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;
import unnamed.AnalyticsTracker;

public class ClearfavFragment extends Fragment implements View.OnClickListener {


    public static final String KEY_VOD_LIST = "mVodList";
    public static final String KEY_LIVE_LIST = "mLiveList";

    public static final String KEY_SERIES_LIST = "mSeriesList";
    /**
     * Key for the media type. newInstance uses it in the arguments bundle, and every intent that
     * restarts UniversalSearchHistoryLiveActivity after a clear or a sync uses it as the extra.
     */
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_UNKNOWN_LIST = "mUnknownList";
    /**
     * Log tag for the per-entry failures caught inside the sync background tasks.
     */
    public static final String TAG = "ClearfavFragment";

   
    /**
     * Static, so every instance shares it. newInstance sets it from its argument, and initViews
     * then overwrites it with the host activity's mediaType; that second value is the one
     * isFavourite is derived from.
     */
    public static String mediaType = "";



    /**
     * This button and the ones below are found in initViews and hidden there when the host
     * activity has no content of their kind; their clicks all route through onClick.
     */
    public SplashSubBtnTextView clearLive247Button;
    public SplashSubBtnTextView clearAllButton;


    public SplashSubBtnTextView syncButton;

    public SplashSubBtnTextView clearLiveButton;

    public SplashSubBtnTextView clearSeriesButton;

    public SplashSubBtnTextView clearMovieButton;
    /**
     * Shown only when the host activity has no live, 24/7, movie or series content, in which case
     * Clear All is hidden as well.
     */
    public TextView noDataView;
    /**
     * False only for the "universal_history" media type. It chooses favourites or history in every
     * clear task, the type field of both cloud requests, and which screen the restart intent
     * opens.
     */
    public boolean isFavourite;

    /**
     * Holds the dialog from the latest showClearConfirm call. Its button listeners dismiss
     * whatever this field holds when they run, so a later call replaces the reference to an
     * earlier dialog.
     */
    public Dialog dialog;
    /**
     * Copied from the host activity in onCreateView. Both request builders, the history inserts in
     * onSuccess and every restart intent read it.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Static and shared by all instances. newInstance sets it and onCreate sets it again. Toasts,
     * dialogs, database access in the sync tasks and the restart intents all go through it.
     */
    public static UniversalSearchHistoryLiveActivity activity;

    /**
     * Filled by syncCallback.onResponse and read by syncCallback.onSuccess, as are the other six
     * lists below.
     */
    public ArrayList<ModelfavoritefromServer> liveFavoriteList = new ArrayList<>();
    public ArrayList<ModelfavoritefromServer> liveHistoryList = new ArrayList<>();
    /**
     * Filled from the live "defaultplay" array. Unlike the other lists, onSuccess passes these
     * entries to removeDefaultPlay instead of marking or inserting anything.
     */
    public ArrayList<ModelfavoritefromServer> liveDefaultPlayList = new ArrayList<>();

    /**
     * Filled from movie "favorite" and "history"; onSuccess sends favourites to updateVodFavourite
     * and history entries to insertHistory.
     */
    public ArrayList<ModelfavoritefromServer> movieFavoriteList = new ArrayList<>();
    public ArrayList<ModelfavoritefromServer> movieHistoryList = new ArrayList<>();

    /**
     * Filled from series "favorite" and "history"; favourites go to setSeriesFavourite and history
     * entries to insertHistory.
     */
    public ArrayList<ModelfavoritefromServer> seriesFavoriteList = new ArrayList<>();
    public ArrayList<ModelfavoritefromServer> seriesHistoryList = new ArrayList<>();



    /**
     * dispatchClear sets this before each clear method runs: "" for all, then "movie", "series",
     * "live" or "24_7". cloudCallback sends it as stream_type, so the cloud clear names the same
     * kind as the local clear.
     */
    public String streamType = "";
    /**
     * Read once, when the fragment object is constructed, and it may be null. The request builders
     * call it directly; they are reached only through syncRecentFavorites and fetchCloudFavorites,
     * and both of those check it for null before sending.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Created in syncCallback.onStart and dismissed by the other syncCallback hooks; cloudCallback
     * never touches it.
     */
    public ProgressDialog progressDialog;
    /**
     * Used by fetchCloudFavorites for the cloud clear. Only buildRequest does any work; every
     * result hook is empty, so neither success nor failure of the cloud clear shows anything, and
     * the local clear and restart go ahead regardless.
     */
    public ApiCallback cloudCallback = new ApiCallback()
    {

        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest()
        {

            // Example: on the history screen after Clear Series, isFavourite is false and
            // streamType is "series", so the form carries type=history, stream_type=series and
            // reqtype=clear. After Clear All, stream_type is sent empty.
            RequestBody apiRequest = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("fbname", remoteConfig.getAbout_name())
                    .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                    .addFormDataPart("url", connectionInfo.getDomain_url())
                    .addFormDataPart("user", connectionInfo.getUsername())
                    .addFormDataPart("pass", connectionInfo.getPassword())
                    .addFormDataPart("type", isFavourite ? "favorite" : "history")
                    .addFormDataPart("stream_type", streamType)
                    .addFormDataPart("reqtype", "clear")
                    .build();

            return apiRequest;
        }



        @Override
        public void onSuccess()
        {

        }

        @Override
        public void onError(String error, int errorCode)
        {

        }

        @Override
        public void onStart()
        {

        }

        @Override
        public HashMap<String, String> getHeaders()
        {
            return null;
        }

        @Override
        public void onResponse(String result)
        {

        }

        @Override
        public void onStream(@Nullable InputStream stream)
        {

        }


    };

   
    /**
     * Set only by syncRecentFavorites. fetchCloudFavorites reads the URL into a local variable of
     * the same name and leaves this field alone.
     */
    public String cloudRecentFavUrl="";

    /**
     * Sent as stream_type of the sync request. syncRecentFavorites sets it to "live" every time
     * before sending.
     */
    public String requestStreamType="";
    /**
     * Drives the sync. onStart shows a spinner, onResponse parses the reply into the seven list
     * fields, and onSuccess or onError closes the spinner. onResponse reads the live, series and
     * movie sections of the reply whatever stream type was requested.
     */
    public ApiCallback syncCallback = new ApiCallback()
    {


        @SuppressLint("StaticFieldLeak")
        @Override
        public RequestBody buildRequest() {
          

            // Differs from the clear form in two ways: it adds connectionId, the current
            // connection's uid as text, and it sends reqtype "select". type still follows
            // isFavourite, so the favourites screen asks for "favorite".
            RequestBody apiRequest = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("fbname", remoteConfig.getAbout_name())
                    .addFormDataPart("friendlyname", connectionInfo.getFriendly_name())
                    .addFormDataPart("url", connectionInfo.getDomain_url())
                    .addFormDataPart("user", connectionInfo.getUsername())
                    .addFormDataPart("pass", connectionInfo.getPassword())
                    .addFormDataPart("type", isFavourite ? "favorite" : "history")
                    .addFormDataPart("stream_type", requestStreamType)
                    .addFormDataPart("connectionId", String.valueOf(connectionInfo.getUid()))
                    .addFormDataPart("reqtype", "select")
                    .build();

            return apiRequest;
        }

        // Writes what onResponse collected into the local database, one background task per
        // non-empty list, then reopens the screen. Long.parseLong throws on an empty or
        // non-numeric connectionId. Only that entry is skipped; the rest of its list is still
        // written.
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onSuccess()
        {

            // The spinner is closed before any database task starts, so the writes below run with
            // no progress shown.
            progressDialog.dismiss();
            // Of all the tasks started here, only this one shows the "Sync Successfully" toast and
            // refreshes the header. A reply with no live favourites therefore ends with no toast,
            // only the restart.
            if (liveFavoriteList != null && !liveFavoriteList.isEmpty())
            {
                new AsyncTask<String, String, String>()
                {
                    @Override
                    public String doInBackground(String... strings)
                    {

                        try
                        {

                            for (ModelfavoritefromServer liveFav : liveFavoriteList)
                            {
                                try
                                {
                                    // The connection id comes from the reply entry, not from
                                    // connectionInfo, and the stream id has already had its
                                    // "favorite_" prefix stripped in onResponse.
                                    AppDatabase.getInstance(activity).setFavourite(Long.parseLong(liveFav.getConnectionId()), liveFav.getStreamId(), true, null);
                                }
                                catch (Exception ex)
                                {
                                    UtilMethods.log(TAG, "doInBackground: " + ex.getMessage());
                                }

                            }

                        }
                        catch (Exception ex)
                        {
                            new StringBuilder().append("doInBackground: catch in sucess").append(ex.getMessage());

                        }


                        return null;
                    }

                    @Override
                    public void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // onPostExecute runs after the whole loop, so the toast appears only once
                        // every live favourite has been tried, including those that failed and
                        // were only logged.
                        Toast.makeText(activity, "Sync Successfully", Toast.LENGTH_SHORT).show();
                        activity.setupHeader();
                    }
                }.execute();
            }
            if (movieFavoriteList != null && !movieFavoriteList.isEmpty())
            {
                new AsyncTask<String, String, String>()
                {
                    @Override
                    public String doInBackground(String... strings)
                    {


                        try
                        {

                            for (ModelfavoritefromServer movieFav : movieFavoriteList)
                            {
                                try
                                {
                                    // Marks each movie as a favourite, using the stream id with
                                    // its "favorite_" prefix already stripped and the connection
                                    // id parsed from the reply.
                                    AppDatabase.getInstance(activity).updateVodFavourite(Long.parseLong(movieFav.getConnectionId()), movieFav.getStreamId(), true);
                                }
                                catch (Exception ex)
                                {
                                    UtilMethods.log(TAG, "doInBackground: " + ex.getMessage());
                                }

                            }

                        }
                        catch (Exception ex)
                        {
                            new StringBuilder().append("doInBackground: catch in sucess").append(ex.getMessage());

                        }


                        return null;
                    }
                }.execute();

            }
            if (seriesFavoriteList != null && !seriesFavoriteList.isEmpty())
            {
                new AsyncTask<String, String, String>()
                {
                    @Override
                    public String doInBackground(String... strings)
                    {


                        try
                        {

                            for (ModelfavoritefromServer seriesFav : seriesFavoriteList)
                            {
                                try
                                {
                                    // The stream id passed here is the unstripped stream_id from
                                    // the reply; the stripped series_id is stored on the model but
                                    // not passed.
                                    AppDatabase.getInstance(activity).setSeriesFavourite(Long.parseLong(seriesFav.getConnectionId()), seriesFav.getStreamId(), true);
                                }
                                catch (Exception ex)
                                {
                                    UtilMethods.log(TAG, "doInBackground: " + ex.getMessage());
                                }

                            }

                        }
                        catch (Exception ex)
                        {
                            new StringBuilder().append("doInBackground: catch in sucess").append(ex.getMessage());

                        }


                        return null;
                    }
                }.execute();

            }
            if (liveHistoryList != null && !liveHistoryList.isEmpty())
            {
                new AsyncTask<String, String, String>()
                {
                    @Override
                    public String doInBackground(String... strings)
                    {
                        try
                        {


                            for (ModelfavoritefromServer liveFavorite : liveHistoryList)
                            {
                                try
                                {
                                // timedate is set to the moment of this insert as milliseconds in
                                // text, not to the reply's current_time, which is parsed in
                                // onResponse but not copied into HistoryModel.
                                HistoryModel historyModel1 = new HistoryModel();
                                historyModel1.setConnection_id(Long.parseLong(liveFavorite.getConnectionId()));
                                historyModel1.setStream_id(liveFavorite.getStreamId());
                                historyModel1.setStream_type(liveFavorite.getStreamType());
                                historyModel1.setTimedate(String.valueOf(System.currentTimeMillis()));
                                // Two connection ids meet here: the model carries the one from the
                                // reply, while insertHistory is given the uid of the current
                                // connectionInfo.
                                AppDatabase.getInstance(activity).insertHistory(connectionInfo.getUid(), historyModel1);
                                }
                                catch (Exception ex)
                                {
                                    UtilMethods.log(TAG, "doInBackground: " + ex.getMessage());
                                }
                            }

                        }
                        catch (Exception ex)
                        {
                            new StringBuilder().append("doInBackground: catch in sucess").append(ex.getMessage());

                        }


                        return null;
                    }
                }.execute();

            }
            if (movieHistoryList != null && !movieHistoryList.isEmpty())
            {
                new AsyncTask<String, String, String>()
                {
                    @Override
                    public String doInBackground(String... strings) {


                        try
                        {


                            for (ModelfavoritefromServer movieHistory : movieHistoryList)
                            {
                                try
                                {
                                // Same mapping as the live history task: reply connection id,
                                // stripped stream id, reply stream type, and the insert time as
                                // timedate.
                                HistoryModel historyModel1 = new HistoryModel();
                                historyModel1.setConnection_id(Long.parseLong(movieHistory.getConnectionId()));
                                historyModel1.setStream_id(movieHistory.getStreamId());
                                historyModel1.setStream_type(movieHistory.getStreamType());
                                historyModel1.setTimedate(String.valueOf(System.currentTimeMillis()));
                                AppDatabase.getInstance(activity).insertHistory(connectionInfo.getUid(), historyModel1);
                                }
                                catch (Exception ex)
                                {
                                    UtilMethods.log(TAG, "doInBackground: " + ex.getMessage());
                                }
                            }

                        }
                        catch (Exception ex)
                        {
                            new StringBuilder().append("doInBackground: catch in sucess").append(ex.getMessage());

                        }


                        return null;
                    }
                }.execute();

            }
            if (seriesHistoryList != null && !seriesHistoryList.isEmpty())
            {
                new AsyncTask<String, String, String>()
                {

                    @Override
                    public String doInBackground(String... strings) {


                        try
                        {

                            for (ModelfavoritefromServer seriesHistory : seriesHistoryList)
                            {
                                try
                                {
                                // Same mapping again for series history. The series_id parsed for
                                // these entries is not copied into the HistoryModel.
                                HistoryModel historyModel1 = new HistoryModel();
                                historyModel1.setConnection_id(Long.parseLong(seriesHistory.getConnectionId()));
                                historyModel1.setStream_id(seriesHistory.getStreamId());
                                historyModel1.setStream_type(seriesHistory.getStreamType());
                                historyModel1.setTimedate(String.valueOf(System.currentTimeMillis()));
                                AppDatabase.getInstance(activity).insertHistory(connectionInfo.getUid(), historyModel1);
                                }
                                catch (Exception ex)
                                {
                                    UtilMethods.log(TAG, "doInBackground: " + ex.getMessage());
                                }
                            }

                        }
                        catch (Exception ex)
                        {

                        }


                        return null;
                    }
                }.execute();

            }
            if (liveDefaultPlayList != null && !liveDefaultPlayList.isEmpty())
            {
                new AsyncTask<String, String, String>()
                {
                    @Override
                    public String doInBackground(String... strings)
                    {


                        try
                        {

                            for (ModelfavoritefromServer liveDefaultPlay : liveDefaultPlayList)
                            {
                                try
                                {
                                    // defaultplay entries remove rather than add. The stream id
                                    // has had "defaultplay_" stripped in onResponse, so it is the
                                    // bare id.
                                    AppDatabase.getInstance(activity).removeDefaultPlay(Long.parseLong(liveDefaultPlay.getConnectionId()), liveDefaultPlay.getStreamId());
                                }
                                catch (Exception ex)
                                {
                                    UtilMethods.log(TAG, "doInBackground: " + ex.getMessage());
                                }

                            }

                        }
                        catch (Exception ex)
                        {

                        }


                        return null;
                    }
                }.execute();

            }

            // The screen is restarted with the same media type and this activity is finished. This
            // task is queued after the tasks above on the serial executor, so it runs once they end.
            new AsyncTask<String, String, String>()
            {
                @Override
                public String doInBackground(String... strings)
                {
                    return null;
                }

                @Override
                public void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The new screen gets the same connectionInfo, and its media type is chosen
                    // again from isFavourite, so the user lands back on the same favourites or
                    // history view.
                    Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);

                    intent.putExtra("connectionInfoModel", connectionInfo);
                    // Example: on the history screen isFavourite is false, so the extra is
                    // "universal_history". On any other media type it is "universal_favourite".
                    intent.putExtra(KEY_MEDIA_TYPE,!isFavourite?"universal_history":"universal_favourite");
                    activity.startActivity(intent);
                    activity.finish();
                }
            }.execute();




        }

        @Override
        public void onError(String error, int errorCode) {
            // Any sync failure closes the spinner, shows the same "No content Available" message
            // whatever the error and code, and refreshes the header. Nothing is written, and the
            // screen is not restarted.
            progressDialog.dismiss();
            Toast.makeText(activity, "No content Available", Toast.LENGTH_SHORT).show();
            activity.setupHeader();
        }

        @Override
        public void onStart() {
            // The dialog is created here and dismissed by onSuccess, by onError or by a parse
            // failure in onResponse. It is cancelable, so the user can close it early.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait sync in progress...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onResponse(String result) {

              try
              {
                      // The reply is an object with optional "live", "series" and "movie" objects,
                      // each holding optional arrays. Every array element becomes one
                      // ModelfavoritefromServer. A missing key is skipped, so {"movie":{}} adds
                      // nothing.
                      JSONObject jsonObject=new JSONObject(result);
                      if (jsonObject.has("live"))
                      {
                          JSONObject object = jsonObject.getJSONObject("live");
                             // Only the live section has a "defaultplay" array; series and movie
                             // have just "history" and "favorite".
                             if (object.has("defaultplay"))
                             {
                                 JSONArray jsonArray=object.getJSONArray("defaultplay");
                                 for (int i = 0; i < jsonArray.length(); i++)
                                 {
                                     JSONObject jSONObject1 = jsonArray.getJSONObject(i);


                                     // Each text field falls back to "" when its key is absent.
                                     // The model is built the same way in all seven loops; only
                                     // the prefix stripped from stream_id and the use of series_id
                                     // differ.
                                     String fbName = (jSONObject1.has("fbname")) ? jSONObject1.getString("fbname") : "";
                                     String friendlynameData = (jSONObject1.has("friendlyname")) ? jSONObject1.getString("friendlyname") : "";
                                     String urlData = (jSONObject1.has("url")) ? jSONObject1.getString("url") : "";
                                     String userData = (jSONObject1.has("user")) ? jSONObject1.getString("user") : "";
                                     String passData = (jSONObject1.has("pass")) ? jSONObject1.getString("pass") : "";
                                     String typeData = (jSONObject1.has("type")) ? jSONObject1.getString("type") : "";
                                     String fav = (jSONObject1.has("fav")) ? jSONObject1.getString("fav") : "";
                                     String stream_type = (jSONObject1.has("stream_type")) ? jSONObject1.getString("stream_type") : "";
                                     String connectionId= (jSONObject1.has("connectionId")) ? jSONObject1.getString("connectionId") : "";
                                     // Strips the array's prefix, so "defaultplay_812" becomes
                                     // "812". replace removes every occurrence of the prefix, not
                                     // only a leading one.
                                     String stream_id = (jSONObject1.has("stream_id")) ? jSONObject1.getString("stream_id").replace("defaultplay_","") : "";
                                     // A missing current_time becomes 0. If it is present but not
                                     // numeric, getLong throws, the catch at the end stops the
                                     // whole parse, and entries already added stay in their lists.
                                     long current_time = (jSONObject1.has("current_time")) ? jSONObject1.getLong("current_time") : 0;
                                     ModelfavoritefromServer modelfavoritefromServer= new ModelfavoritefromServer.Builder()
                                             .withConnectionId(connectionId)
                                             .withCurrentTime(current_time)
                                             .withFav(fav)
                                             .withFbname(fbName)
                                             .withFriendlyname(friendlynameData)
                                             .withPass(passData)
                                             .withStreamType(stream_type)
                                             .withStreamId(stream_id)
                                             .withType(typeData)
                                             .withUrl(urlData)
                                             .withUser(userData)
                                             .build();
                                     // Lists are appended to here and are not emptied anywhere in
                                     // this class before a parse.
                                     liveDefaultPlayList.add(modelfavoritefromServer);



                                 }
                             }
                             if (object.has("history"))
                             {
                                 JSONArray jsonArray=object.getJSONArray("history");
                                 for (int i = 0; i < jsonArray.length(); i++)
                                 {
                                     JSONObject jSONObject1 = jsonArray.getJSONObject(i);


                                     String fbName = (jSONObject1.has("fbname")) ? jSONObject1.getString("fbname") : "";
                                     String friendlynameData = (jSONObject1.has("friendlyname")) ? jSONObject1.getString("friendlyname") : "";
                                     String urlData = (jSONObject1.has("url")) ? jSONObject1.getString("url") : "";
                                     String userData = (jSONObject1.has("user")) ? jSONObject1.getString("user") : "";
                                     String passData = (jSONObject1.has("pass")) ? jSONObject1.getString("pass") : "";
                                     String typeData = (jSONObject1.has("type")) ? jSONObject1.getString("type") : "";
                                     String fav = (jSONObject1.has("fav")) ? jSONObject1.getString("fav") : "";
                                     String stream_type = (jSONObject1.has("stream_type")) ? jSONObject1.getString("stream_type") : "";
                                     String connectionId= (jSONObject1.has("connectionId")) ? jSONObject1.getString("connectionId") : "";
                                     // History ids in the live section carry "history_", which is
                                     // stripped: "history_812" becomes "812".
                                     String stream_id = (jSONObject1.has("stream_id")) ? jSONObject1.getString("stream_id").replace("history_","") : "";
                                     long current_time = (jSONObject1.has("current_time")) ? jSONObject1.getLong("current_time") : 0;
                                     ModelfavoritefromServer modelfavoritefromServer= new ModelfavoritefromServer.Builder()
                                             .withConnectionId(connectionId)
                                             .withCurrentTime(current_time)
                                             .withFav(fav)
                                             .withFbname(fbName)
                                             .withFriendlyname(friendlynameData)
                                             .withPass(passData)
                                             .withStreamType(stream_type)
                                             .withStreamId(stream_id)
                                             .withType(typeData)
                                             .withUrl(urlData)
                                             .withUser(userData)
                                             .build();
                                     liveHistoryList.add(modelfavoritefromServer);



                                 }
                             }
                             if (object.has("favorite"))
                             {
                                 JSONArray jsonArray=object.getJSONArray("favorite");
                                 for (int i = 0; i < jsonArray.length(); i++)
                                 {
                                     JSONObject jSONObject1 = jsonArray.getJSONObject(i);


                                     String fbName = (jSONObject1.has("fbname")) ? jSONObject1.getString("fbname") : "";
                                     String friendlynameData = (jSONObject1.has("friendlyname")) ? jSONObject1.getString("friendlyname") : "";
                                     String urlData = (jSONObject1.has("url")) ? jSONObject1.getString("url") : "";
                                     String userData = (jSONObject1.has("user")) ? jSONObject1.getString("user") : "";
                                     String passData = (jSONObject1.has("pass")) ? jSONObject1.getString("pass") : "";
                                     String typeData = (jSONObject1.has("type")) ? jSONObject1.getString("type") : "";
                                     String fav = (jSONObject1.has("fav")) ? jSONObject1.getString("fav") : "";
                                     String stream_type = (jSONObject1.has("stream_type")) ? jSONObject1.getString("stream_type") : "";
                                     String connectionId= (jSONObject1.has("connectionId")) ? jSONObject1.getString("connectionId") : "";
                                     // Favourite ids carry "favorite_", stripped the same way, and
                                     // the stripped id is what setFavourite receives in onSuccess.
                                     String stream_id = (jSONObject1.has("stream_id")) ? jSONObject1.getString("stream_id").replace("favorite_","") : "";
                                     long current_time = (jSONObject1.has("current_time")) ? jSONObject1.getLong("current_time") : 0;
                                     ModelfavoritefromServer modelfavoritefromServer= new ModelfavoritefromServer.Builder()
                                             .withConnectionId(connectionId)
                                             .withCurrentTime(current_time)
                                             .withFav(fav)
                                             .withFbname(fbName)
                                             .withFriendlyname(friendlynameData)
                                             .withPass(passData)
                                             .withStreamType(stream_type)
                                             .withStreamId(stream_id)
                                             .withType(typeData)
                                             .withUrl(urlData)
                                             .withUser(userData)
                                             .build();
                                     liveFavoriteList.add(modelfavoritefromServer);

                                 }
                             }
                      }
                      if (jsonObject.has("series"))
                      {
                          JSONObject object = jsonObject.getJSONObject("series");
                          if (object.has("history"))
                          {
                              JSONArray jsonArray=object.getJSONArray("history");
                              for (int i = 0; i < jsonArray.length(); i++)
                              {
                                  JSONObject jSONObject1 = jsonArray.getJSONObject(i);


                                  String fbName = (jSONObject1.has("fbname")) ? jSONObject1.getString("fbname") : "";
                                  String friendlynameData = (jSONObject1.has("friendlyname")) ? jSONObject1.getString("friendlyname") : "";
                                  String urlData = (jSONObject1.has("url")) ? jSONObject1.getString("url") : "";
                                  String userData = (jSONObject1.has("user")) ? jSONObject1.getString("user") : "";
                                  String passData = (jSONObject1.has("pass")) ? jSONObject1.getString("pass") : "";
                                  String typeData = (jSONObject1.has("type")) ? jSONObject1.getString("type") : "";
                                  String fav = (jSONObject1.has("fav")) ? jSONObject1.getString("fav") : "";
                                  String stream_type = (jSONObject1.has("stream_type")) ? jSONObject1.getString("stream_type") : "";
                                  String connectionId= (jSONObject1.has("connectionId")) ? jSONObject1.getString("connectionId") : "";
                                  // Series history strips "history_" from both ids. Example:
                                  // series_id "history_55" and stream_id "history_901" become "55"
                                  // and "901".
                                  String series_id = (jSONObject1.has("series_id")) ? jSONObject1.getString("series_id").replace("history_","") : "";
                                  String stream_id = (jSONObject1.has("stream_id")) ? jSONObject1.getString("stream_id").replace("history_","") : "";
                                  long current_time = (jSONObject1.has("current_time")) ? jSONObject1.getLong("current_time") : 0;
                                  ModelfavoritefromServer modelfavoritefromServer= new ModelfavoritefromServer.Builder()
                                          .withSeriesId(series_id)
                                          .withConnectionId(connectionId)
                                          .withCurrentTime(current_time)
                                          .withFav(fav)
                                          .withFbname(fbName)
                                          .withFriendlyname(friendlynameData)
                                          .withPass(passData)
                                          .withStreamType(stream_type)
                                          .withStreamId(stream_id)
                                          .withType(typeData)
                                          .withUrl(urlData)
                                          .withUser(userData)
                                          .build();
                                  seriesHistoryList.add(modelfavoritefromServer);


                                    
                              }
                          }
                          if (object.has("favorite"))
                          {
                              JSONArray jsonArray=object.getJSONArray("favorite");
                              for (int i = 0; i < jsonArray.length(); i++)
                              {
                                  JSONObject jSONObject1 = jsonArray.getJSONObject(i);


                                  String fbName = (jSONObject1.has("fbname")) ? jSONObject1.getString("fbname") : "";
                                  String friendlynameData = (jSONObject1.has("friendlyname")) ? jSONObject1.getString("friendlyname") : "";
                                  String urlData = (jSONObject1.has("url")) ? jSONObject1.getString("url") : "";
                                  String userData = (jSONObject1.has("user")) ? jSONObject1.getString("user") : "";
                                  String passData = (jSONObject1.has("pass")) ? jSONObject1.getString("pass") : "";
                                  String typeData = (jSONObject1.has("type")) ? jSONObject1.getString("type") : "";
                                  String fav = (jSONObject1.has("fav")) ? jSONObject1.getString("fav") : "";
                                  // For series favourites only series_id loses its "favorite_"
                                  // prefix; the stream id stays as the reply sent it.
                                  String series_id = (jSONObject1.has("series_id")) ? jSONObject1.getString("series_id").replace("favorite_","") : "";
                                  String stream_type = (jSONObject1.has("stream_type")) ? jSONObject1.getString("stream_type") : "";
                                  String connectionId= (jSONObject1.has("connectionId")) ? jSONObject1.getString("connectionId") : "";
                                  // series favourites keep the stream id as sent
                                  String stream_id = (jSONObject1.has("stream_id")) ? jSONObject1.getString("stream_id") : "";
                                  long current_time = (jSONObject1.has("current_time")) ? jSONObject1.getLong("current_time") : 0;
                                  ModelfavoritefromServer modelfavoritefromServer= new ModelfavoritefromServer.Builder()
                                          .withSeriesId(series_id)
                                          .withConnectionId(connectionId)
                                          .withCurrentTime(current_time)
                                          .withFav(fav)
                                          .withFbname(fbName)
                                          .withFriendlyname(friendlynameData)
                                          .withPass(passData)
                                          .withStreamType(stream_type)
                                          .withStreamId(stream_id)
                                          .withType(typeData)
                                          .withUrl(urlData)
                                          .withUser(userData)
                                          .build();
                                  seriesFavoriteList.add(modelfavoritefromServer);

                              }
                          }
                      }
                   
                      // The movie section follows the live section's shape, without defaultplay.
                      if (jsonObject.has("movie"))
                      {

                          JSONObject object = jsonObject.getJSONObject("movie");
                          if (object.has("history"))
                          {
                              JSONArray jsonArray=object.getJSONArray("history");
                              for (int i = 0; i < jsonArray.length(); i++)
                              {
                                  JSONObject jSONObject1 = jsonArray.getJSONObject(i);


                                  String fbName = (jSONObject1.has("fbname")) ? jSONObject1.getString("fbname") : "";
                                  String friendlynameData = (jSONObject1.has("friendlyname")) ? jSONObject1.getString("friendlyname") : "";
                                  String urlData = (jSONObject1.has("url")) ? jSONObject1.getString("url") : "";
                                  String userData = (jSONObject1.has("user")) ? jSONObject1.getString("user") : "";
                                  String passData = (jSONObject1.has("pass")) ? jSONObject1.getString("pass") : "";
                                  String typeData = (jSONObject1.has("type")) ? jSONObject1.getString("type") : "";
                                  String fav = (jSONObject1.has("fav")) ? jSONObject1.getString("fav") : "";
                                  String stream_type = (jSONObject1.has("stream_type")) ? jSONObject1.getString("stream_type") : "";
                                  String connectionId= (jSONObject1.has("connectionId")) ? jSONObject1.getString("connectionId") : "";
                                  // Example: "history_3001" is stored as "3001" in
                                  // movieHistoryList.
                                  String stream_id = (jSONObject1.has("stream_id")) ? jSONObject1.getString("stream_id").replace("history_","") : "";
                                  long current_time = (jSONObject1.has("current_time")) ? jSONObject1.getLong("current_time") : 0;
                                  ModelfavoritefromServer modelfavoritefromServer= new ModelfavoritefromServer.Builder()
                                          .withConnectionId(connectionId)
                                          .withCurrentTime(current_time)
                                          .withFav(fav)
                                          .withFbname(fbName)
                                          .withFriendlyname(friendlynameData)
                                          .withPass(passData)
                                          .withStreamType(stream_type)
                                          .withStreamId(stream_id)
                                          .withType(typeData)
                                          .withUrl(urlData)
                                          .withUser(userData)
                                          .build();
                                  movieHistoryList.add(modelfavoritefromServer);


                                    
                              }
                          }
                          if (object.has("favorite"))
                          {
                              JSONArray jsonArray=object.getJSONArray("favorite");
                              for (int i = 0; i < jsonArray.length(); i++)
                              {
                                  JSONObject jSONObject1 = jsonArray.getJSONObject(i);


                                  String fbName = (jSONObject1.has("fbname")) ? jSONObject1.getString("fbname") : "";
                                  String friendlynameData = (jSONObject1.has("friendlyname")) ? jSONObject1.getString("friendlyname") : "";
                                  String urlData = (jSONObject1.has("url")) ? jSONObject1.getString("url") : "";
                                  String userData = (jSONObject1.has("user")) ? jSONObject1.getString("user") : "";
                                  String passData = (jSONObject1.has("pass")) ? jSONObject1.getString("pass") : "";
                                  String typeData = (jSONObject1.has("type")) ? jSONObject1.getString("type") : "";
                                  String fav = (jSONObject1.has("fav")) ? jSONObject1.getString("fav") : "";
                                  String stream_type = (jSONObject1.has("stream_type")) ? jSONObject1.getString("stream_type") : "";
                                  String connectionId= (jSONObject1.has("connectionId")) ? jSONObject1.getString("connectionId") : "";
                                  // Example: "favorite_3001" is stored as "3001" and later passed
                                  // to updateVodFavourite.
                                  String stream_id = (jSONObject1.has("stream_id")) ? jSONObject1.getString("stream_id").replace("favorite_","") : "";
                                  long current_time = (jSONObject1.has("current_time")) ? jSONObject1.getLong("current_time") : 0;
                                  ModelfavoritefromServer modelfavoritefromServer= new ModelfavoritefromServer.Builder()
                                          .withConnectionId(connectionId)
                                          .withCurrentTime(current_time)
                                          .withFav(fav)
                                          .withFbname(fbName)
                                          .withFriendlyname(friendlynameData)
                                          .withPass(passData)
                                          .withStreamType(stream_type)
                                          .withStreamId(stream_id)
                                          .withType(typeData)
                                          .withUrl(urlData)
                                          .withUser(userData)
                                          .build();
                                  movieFavoriteList.add(modelfavoritefromServer);

                                   
                              }
                          }
                      }


              }
              catch (Exception ex)
              {
                  // A parse failure only closes the spinner here and is otherwise swallowed; the
                  // lists keep what was added before it.
                  progressDialog.dismiss();
                  new StringBuilder().append("parseJson: catch").append(ex.getMessage());

              }

        }

        @Override
        public void onStream(@Nullable InputStream stream) {

        }
    };



    @Override
    public void onClick(View view)
    {
        // The codes passed to showClearConfirm are the cases of dispatchClear: 0 for all, 1 for
        // movies, 2 for series, 3 for live, 4 for 24/7. Sync skips the confirm dialog.
        switch (view.getId())
        {
            case R.id.text_clearallfav:
                showClearConfirm(0);
                break;
            case R.id.text_clearmoviefav:

                showClearConfirm(1);
                break;
            case R.id.text_clearseriesfav:

                showClearConfirm(2);
                break;
            case R.id.text_clearlivefav:

                showClearConfirm(3);
                break;
            case R.id.text_clearlive247fav:
                showClearConfirm(4);
                break;
            case R.id.text_syncfav:
                syncRecentFavorites();
                break;



        }
    }



    /**
     * The framework needs a public no-argument constructor to recreate fragments. State comes from
     * newInstance and onCreate, not from here.
     */
    public ClearfavFragment()
    {
        super();
    }

    /**
     * Stores the host activity and media type in static fields, where every instance sees them,
     * and puts the media type into the arguments bundle.
     */
    public static ClearfavFragment newInstance(String mediaType, ArrayList<LiveChannelWithEpgModel> mLiveList, ArrayList<VodModel> mVodList, ArrayList<SeriesModel> mSeriesList, ArrayList<LiveChannelWithEpgModel> mUnknownList, UniversalSearchHistoryLiveActivity universalSearchActivity) {
        ClearfavFragment fragment = new ClearfavFragment();
        Bundle args = new Bundle();


        activity = universalSearchActivity;

        ClearfavFragment.mediaType = mediaType;


        args.putString(KEY_MEDIA_TYPE, mediaType);


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host must be a UniversalSearchHistoryLiveActivity, or this cast throws
        // ClassCastException. Reassigning here keeps the static field on the current host when the
        // framework recreates the fragment without going through newInstance.
        activity = (UniversalSearchHistoryLiveActivity) getActivity();

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        UtilMethods.log("search123_onCreateView", "onCreateView");

        // The arguments are only logged; the media type used later comes from the host activity in
        // initViews.
        Bundle bundle = getArguments();

        UtilMethods.log("search123_getArguments", String.valueOf(bundle));

        getArguments();

        // connectionInfo must be copied before initViews, which passes it to
        // FetchDataActivity.isCodeMode. The request builders also read it later.
        this.connectionInfo = activity.connectionInfo;
        // Inflated without attaching to the container; the framework attaches the returned view.
        View contentView = inflater.inflate(R.layout.fragment_fav_clear, container, false);
      

        initViews(contentView);

        // Logged on every view creation, including after configuration changes.
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "Clear fav");

        return contentView;
    }

    /**
     * Empties all four kinds of favourites, or all four kinds of history, depending on
     * isFavourite. The cloud clear is sent right after the local task is started, without waiting
     * for it, and its stream_type is "" as set by dispatchClear.
     */
    @SuppressLint("StaticFieldLeak")
    public final void clearAll()
    {

        @SuppressLint("StaticFieldLeak") BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // The toast and restart run after the database calls above, and the restart
                // reopens the same favourites or history view.
                Toast.makeText(activity, "Cleared Successfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra(KEY_MEDIA_TYPE,!isFavourite?"universal_history":"universal_favourite");
                // This is the fragment's own startActivity, which needs the fragment still
                // attached when the task ends; the sync path calls activity.startActivity instead.
                startActivity(intent);
                activity.finish();
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public Void doInBackground(Void... voids) {

                if (isFavourite)
                {

                    // 24/7 favourites are cleared even when the 24/7 button was hidden in
                    // initViews.
                    AppDatabase.getInstance(getContext()).clearLiveFavorites();
                    AppDatabase.getInstance(getContext()).clearLive247Favorites();
                    AppDatabase.getInstance(getContext()).clearSeriesFavorites();
                    AppDatabase.getInstance(getContext()).clearMovieFavorites();


                }
                else {

                    // History kinds are named by the same strings dispatchClear puts in
                    // streamType: "live", "24_7", "series" and "movie".
                    AppDatabase.getInstance(getContext()).clearHistory("live");
                    AppDatabase.getInstance(getContext()).clearHistory("24_7");
                    AppDatabase.getInstance(getContext()).clearHistory("series");
                    AppDatabase.getInstance(getContext()).clearHistory("movie");

                }
                return null;
            }
        };
        backgroundTask.execute();

        // Order with the local task is not enforced: the cloud request may finish before or after
        // the database is cleared.
        fetchCloudFavorites();



}


    /**
     * Sets the live button's label as "Clear " plus the live TV string, centred, with the TV icon
     * sized by splash_sub_btn_size. initViews posts it, and when live channels exist it also posts
     * updateLiveChannelButton, which sets the same label.
     */
    public final void updateLiveButton() {


        clearLiveButton.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));

    }

    /**
     * Gives the movie button its label; refreshMovieButton sets the same text and icon.
     */
    public final void updateMovieButton() {


        clearMovieButton.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    public final void updateLiveChannelButton() {


        clearLiveButton.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_live_tv), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    /**
     * Clears series favourites or series history, sends the cloud clear with stream_type "series",
     * and restarts the screen when the local task ends.
     */
    @SuppressLint("StaticFieldLeak")
     public final void clearSeries()
     {

        @SuppressLint("StaticFieldLeak") BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                Toast.makeText(activity, "Cleared Successfully", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra(KEY_MEDIA_TYPE,!isFavourite?"universal_history":"universal_favourite");
                startActivity(intent);

                activity.finish();

            }

            @Override
            public Void doInBackground(Void... voids) {

                // isFavourite is read when the task runs, but it is only set in initViews, so it
                // matches the screen that started the task.
                if (isFavourite)
                    AppDatabase.getInstance(getContext()).clearSeriesFavorites();
                else
                    AppDatabase.getInstance(getContext()).clearHistory("series");

                return null;
            }
        };
        backgroundTask.execute();

        // Sent with stream_type "series", because dispatchClear set streamType before calling this
        // method.
        fetchCloudFavorites();
    }

    /**
     * Starts the cloud download. Nothing happens and no message is shown when remoteConfig is
     * null, the cloud flag is not "true", the URL is null or empty, or connectionInfo is null.
     */
    private void syncRecentFavorites()
    {

        // Writing "true".equals keeps a null flag from throwing; a null flag counts as off.
        if (remoteConfig!=null && ("true".equals(remoteConfig.getCloud_recent_fav())))
        {
            cloudRecentFavUrl=remoteConfig.getCloud_recent_fav_url();
            if (cloudRecentFavUrl!=null && (!cloudRecentFavUrl.equals("")) && connectionInfo!=null)
            {

                // Set before execute so that syncCallback.buildRequest, which reads this field,
                // sends "live".
                requestStreamType="live";
                // The result reaches syncCallback: onStart, onResponse, then onSuccess or onError.
                new CloudSyncTask(activity, CloudSyncTask.POST, cloudRecentFavUrl,null,syncCallback).execute();
            }
        }

    }

    /**
     * Example: on the favourites screen the label is "Sync " plus the favourites string; on the
     * history screen it is "Sync " plus the recents string.
     */
    public final void updateSyncButton()
    {
        syncButton.setLabel("Sync " + (isFavourite ? activity.getResources().getString(R.string.str_dashboard_favourites)
                : activity.getResources().getString(R.string.str_dashboard_recents)), Gravity.CENTER, R.drawable.ic_refresh_white_svg, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    public final void updateSeriesButton() {

        clearSeriesButton.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    /**
     * streamType must be set before the clear method runs, since that method calls
     * fetchCloudFavorites, whose request is built from streamType. Example: i = 2 sets "series"
     * and then runs clearSeries. Any code outside 0 to 4 does nothing.
     */
    public final void dispatchClear(int i)
    {
        switch (i) {


            case 0:
                streamType="";
                clearAll();
                break;
            case 1:
                streamType="movie";
                clearMovie();
                break;
            case 2:
                streamType="series";

                clearSeries();
                break;
            case 3:
                streamType="live";

                clearLive();
                break;

            case 4: {
                streamType="24_7";

                clearLive247();
                break;
            }
        }
    }

    /**
     * Builds a full-screen confirm dialog for one clear action. The index i is captured by the Yes
     * listener and reaches dispatchClear only if the user confirms.
     */
    public final void showClearConfirm(final int i) {
        dialog = new Dialog(activity, R.style.ThemeDialog);

        dialog.setContentView(R.layout.dialog_refreshdatawarning);
        TextView textMsg = (TextView) dialog.findViewById(R.id.text_msg);
        TextView textNo = (TextView) dialog.findViewById(R.id.btn_no);
        TextView textRefresh = (TextView) dialog.findViewById(R.id.btn_yes);

        // The same message is shown for every clear action, Clear All included.
        textMsg.setText(" Are you sure want to clear data?");

        // No closes the dialog and clears nothing.
        textNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the clear starts, so it is gone before the
                // restart finishes this activity.
                dialog.dismiss();

                dispatchClear(i);
            }
        });

        // The window layout is set after setContentView and before show, so the dialog opens
        // filling the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Gives the 24/7 button its label; initViews posts it, and when 24/7 channels exist it also
     * posts refreshLive247Button with the same label.
     */
    public final void updateLive247Button() {

        clearLive247Button.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_247_channel), Gravity.CENTER, R.drawable.ic_247_video_white_24dp, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    private void initViews(View rootView)
    {
        // Overwrites the static mediaType with the host activity's value, which decides favourites
        // versus history for the whole screen.
        mediaType = activity.mediaType;


        // only the universal history screen works on history, every other type on favourites
        isFavourite = mediaType != null && mediaType.equals("universal_history")?false:true;

        noDataView = rootView.findViewById(R.id.text_no_data);

        // Each button is read from the layout by id; a missing id would leave the field null and
        // make the label posts below throw.
        clearAllButton = rootView.findViewById(R.id.text_clearallfav);

        clearLiveButton = rootView.findViewById(R.id.text_clearlivefav);

        clearLive247Button = rootView.findViewById(R.id.text_clearlive247fav);

        clearMovieButton = rootView.findViewById(R.id.text_clearmoviefav);

        clearSeriesButton = rootView.findViewById(R.id.text_clearseriesfav);

        syncButton = rootView.findViewById(R.id.text_syncfav);


        // post queues each label update to run later on the UI thread, after initViews has
        // returned, rather than setting it while the view is still being created.
        clearAllButton.post(this::updateClearAllButton);

        clearLiveButton.post(this::updateLiveButton);


        clearLive247Button.post(this::updateLive247Button);

        clearMovieButton.post(this::updateMovieButton);

        clearSeriesButton.post(this::updateSeriesButton);

        syncButton.post(this::updateSyncButton);

        // Each flag records whether a kind of content exists, so that the no-data message can be
        // decided after all four checks.
        boolean hasLiveChannel = false , hasMovie = false , hasSeries = false,  hasLive247Channel = false;

        // A non-null, non-empty live channel list shows the live button. Example: three channels
        // make hasLiveChannel true.
        if (activity.liveChannels!=null && activity.liveChannels.size()>0)
        {
            hasLiveChannel = true;
            clearLiveButton.setVisibility(View.VISIBLE);
            clearLiveButton.post(this::updateLiveChannelButton);

        }
        else
        {
            clearLiveButton.setVisibility(View.GONE);

        }

        // The 24/7 button needs both 24/7 channels and FetchDataActivity.isCodeMode on
        // connectionInfo, which is why onCreateView sets connectionInfo before calling this
        // method.
        if (activity.liveChannels247!=null && activity.liveChannels247.size()>0 && FetchDataActivity.isCodeMode(connectionInfo))
        {
            hasLive247Channel = true;
            clearLive247Button.setVisibility(View.VISIBLE);
            clearLive247Button.post(this::refreshLive247Button);

        }
        else
        {
            clearLive247Button.setVisibility(View.GONE);

        }


        // Series and movie buttons follow the same rule: shown only for a non-null, non-empty list
        // in the host activity.
        if (activity.seriesList!=null && activity.seriesList.size()>0)
        {
            hasSeries = true;
            clearSeriesButton.setVisibility(View.VISIBLE);
            clearSeriesButton.post(this::refreshSeriesButton);

        }
        else
        {
            clearSeriesButton.setVisibility(View.GONE);

        }

        if (activity.vodList!=null && activity.vodList.size()>0)
        {
            hasMovie = true;
            clearMovieButton.setVisibility(View.VISIBLE);
            clearMovieButton.post(this::refreshMovieButton);

        }
        else
        {
            clearMovieButton.setVisibility(View.GONE);

        }

        // Example: live channels present and everything else empty gives noDataView GONE with
        // Clear All and Live shown. The sync button keeps its visibility in every case.
        if (!hasLiveChannel && !hasMovie && !hasSeries && !hasLive247Channel)
        {

            noDataView.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.GONE);


        }
        else
        {
            noDataView.setVisibility(View.GONE);

        }



        // Listeners are attached to hidden buttons too; a GONE view is not shown, so it receives
        // no clicks.
        clearAllButton.setOnClickListener(this);
        clearMovieButton.setOnClickListener(this);
        clearSeriesButton.setOnClickListener(this);
        clearLiveButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        clearLive247Button.setOnClickListener(this);
    }

    /**
     * Clears live favourites or live history, sends the cloud clear with stream_type "live", and
     * restarts the screen when the local task ends.
     */
    @SuppressLint("StaticFieldLeak")
    public final void clearLive()
    {

        @SuppressLint("StaticFieldLeak") BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                Toast.makeText(activity, "Cleared Successfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra(KEY_MEDIA_TYPE,!isFavourite?"universal_history":"universal_favourite");
                startActivity(intent);
                activity.finish();
            }

            @Override
            public Void doInBackground(Void... voids) {

                // The 24/7 data is left alone here; clearLive247 handles it separately.
                if (isFavourite)
                    AppDatabase.getInstance(getContext()).clearLiveFavorites();
                else
                    AppDatabase.getInstance(getContext()).clearHistory("live");

                return null;
            }
        };
        backgroundTask.execute();

      fetchCloudFavorites();
    }

    /**
     * Sends the cloud clear request built by cloudCallback. It needs remoteConfig, a non-empty
     * cloud URL, connectionInfo with a non-null username and password, and the cloud flag equal to
     * "true"; if any of these is missing, the clear stays local only.
     */
    public final void fetchCloudFavorites()
    {

        // This local variable shadows the field of the same name, so this method leaves the field
        // as syncRecentFavorites set it.
        String cloudRecentFavUrl = remoteConfig != null ? remoteConfig.getCloud_recent_fav_url() : null;
        if (cloudRecentFavUrl != null && (!cloudRecentFavUrl.equals("")) && remoteConfig!=null && connectionInfo!=null
                &&
                (connectionInfo.getUsername()!=null && connectionInfo.getPassword()!=null)
                &&
                (remoteConfig.getCloud_recent_fav()!=null && remoteConfig.getCloud_recent_fav().equals("true"))

        )
        {

            // The result hooks of cloudCallback are empty, so neither a success nor a failure here
            // is visible to the user.
            new CloudSyncTask(activity, CloudSyncTask.POST, cloudRecentFavUrl,null,cloudCallback).execute();
        }
    }

    /**
     * Clear All's label comes from the clearall string with a close icon, and unlike the others it
     * has no "Clear " prefix.
     */
    public final void updateClearAllButton()
    {
        clearAllButton.setLabel(activity.getResources().getString(R.string.clearall),  Gravity.CENTER, R.drawable.ic_close_svg, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    /**
     * Gives the 24/7 button the same label as updateLive247Button; posted only when 24/7 channels
     * exist.
     */
    public final void refreshLive247Button() {
        clearLive247Button.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_247_channel), Gravity.CENTER, R.drawable.ic_247_video_white_24dp, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    /**
     * Gives the movie button the same label as updateMovieButton; posted only when the host has
     * movies.
     */
    public final void refreshMovieButton() {
        clearMovieButton.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
    }

    /**
     * Clears 24/7 favourites or 24/7 history, sends the cloud clear with stream_type "24_7", and
     * restarts the screen when the local task ends.
     */
    @SuppressLint("StaticFieldLeak")
    public final void clearLive247() {
        @SuppressLint("StaticFieldLeak") BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                Toast.makeText(activity, "Cleared Successfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra(KEY_MEDIA_TYPE,!isFavourite?"universal_history":"universal_favourite");
                startActivity(intent);
                activity.finish();

            }

            @Override
            public Void doInBackground(Void... voids) {

                // History for this kind is keyed "24_7", the same string dispatchClear sends as
                // stream_type.
                if (isFavourite)
                    AppDatabase.getInstance(getContext()).clearLive247Favorites();
                else
                    AppDatabase.getInstance(getContext()).clearHistory("24_7");

                return null;
            }
        };
        backgroundTask.execute();

        fetchCloudFavorites();
    }

    /**
     * Gives the series button the same label as updateSeriesButton; posted only when the host has
     * series.
     */
    public final void refreshSeriesButton() {

        clearSeriesButton.setLabel("Clear " + activity.getResources().getString(R.string.str_dashboard_series), Gravity.CENTER, R.drawable.new_ic_series, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));

    }

    /**
     * Clears movie favourites or movie history, sends the cloud clear with stream_type "movie",
     * and restarts the screen when the local task ends.
     */
    @SuppressLint("StaticFieldLeak")
    public final void clearMovie()
    {

        @SuppressLint("StaticFieldLeak") BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                Toast.makeText(activity, "Cleared Successfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, UniversalSearchHistoryLiveActivity.class);
                intent.putExtra("connectionInfoModel", connectionInfo);
                intent.putExtra(KEY_MEDIA_TYPE,!isFavourite?"universal_history":"universal_favourite");

                startActivity(intent);

                activity.finish();


            }

            @Override
            public Void doInBackground(Void... voids) {

                // Favourites and history are cleared through different calls: clearMovieFavorites
                // for one, clearHistory("movie") for the other.
                if (isFavourite)
                    AppDatabase.getInstance(getContext()).clearMovieFavorites();
                else
                    AppDatabase.getInstance(getContext()).clearHistory("movie");
                return null;
            }
        };

        backgroundTask.execute();
        // Sent right after the task starts, with stream_type "movie" taken from streamType.
        fetchCloudFavorites();
    }
}
