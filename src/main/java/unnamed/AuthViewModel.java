package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.libsdk.networking.retrofit.PSCloudError;
import com.libsdk.networking.retrofit.UserLoginRequestModel;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.LoginDeviceModel;

import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * The device-authorisation service of the config (device_auth_url): the account's devices
 * (GET list?user_id=), adding one (POST add) and removing one (POST remove). Each answer, or a
 * PSCloudError when the call fails, arrives on its LiveData.
 */
public class AuthViewModel extends ViewModel {
    private final MutableLiveData<Object> devicesResult = new MutableLiveData<>();
    private final MutableLiveData<Object> deleteResult = new MutableLiveData<>();
    private final MutableLiveData<Object> addResult = new MutableLiveData<>();
    private final MutableLiveData<Object> loginResult = new MutableLiveData<>();
    /** The account whose devices were loaded last. */
    private String userId;

    public LiveData<Object> getDevicesResult() {
        return devicesResult;
    }

    public LiveData<Object> getDeleteResult() {
        return deleteResult;
    }

    public LiveData<Object> getAddResult() {
        return addResult;
    }

    public LiveData<Object> getLoginResult() {
        return loginResult;
    }

    /** The account's devices: a List of LoginDeviceModel. */
    public void loadDevices(String userId) {
        this.userId = userId;
        String url = HttpUrl.get(baseUrl() + "/list").newBuilder().addQueryParameter("user_id", userId).build().toString();
        call(devicesResult, () -> {
            JsonObject answer = new Gson().fromJson(CloudSyncTask.get(url), JsonObject.class);
            List<LoginDeviceModel> devices = new Gson().fromJson(answer.get("devices"),
                    new TypeToken<List<LoginDeviceModel>>() { }.getType());
            return devices;
        });
    }

    /** Removes the device from the account (userId, else the one loaded last); the answer's JSON text. */
    public void deleteDevice(String deviceKey, String userId) {
        FormBody form = new FormBody.Builder()
                .add("user_id", userId != null ? userId : this.userId)
                .add("device_key", deviceKey)
                .build();
        call(deleteResult, () -> CloudSyncTask.post(baseUrl() + "/remove", form));
    }

    /** Adds the device to the account by its e-mail alone. */
    public void registerDevice(UserLoginRequestModel request) {
        call(addResult, () -> CloudSyncTask.post(baseUrl() + "/add", form(request)));
    }

    /** Adds the device to the account by its e-mail and password. */
    public void loginDevice(UserLoginRequestModel request) {
        call(loginResult, () -> CloudSyncTask.post(baseUrl() + "/add", form(request)));
    }

    private static FormBody form(UserLoginRequestModel request) {
        FormBody.Builder form = new FormBody.Builder()
                .add("email", request.getEmail())
                .add("device_key", request.getDeviceKey())
                .add("device_name", request.getDeviceName())
                .add("login_type", request.getLoginType())
                .add("package_name", MyApplication.getInstance().getPackageName());
        if (request.getPassword() != null) {
            form.add("password", request.getPassword());
        }
        if (request.getDeviceType() != null) {
            form.add("device_type", request.getDeviceType());
        }
        return form.build();
    }

    private static String baseUrl() {
        return MyApplication.getRemoteConfig().getDevice_auth_url();
    }

    private static void call(MutableLiveData<Object> result, Callable<Object> request) {
        new BackgroundTask<Void, Object>() {
            @Override
            public Object doInBackground(Void... voids) {
                try {
                    return request.call();
                } catch (Exception e) {
                    return new PSCloudError(e);
                }
            }

            @Override
            public void onPostExecute(Object answer) {
                result.setValue(answer);
            }
        }.execute();
    }
}
